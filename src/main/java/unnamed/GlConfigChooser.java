package unnamed;

/**
 * RendererConfigChooser under the name the test screen's GLSurfaceView uses.
 */
public class GlConfigChooser extends RendererConfigChooser {
}
