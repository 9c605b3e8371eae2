package unnamed;

/**
 * RendererConfigChooser under the name the dream's GLSurfaceView uses.
 */
public class EglConfigChooser extends RendererConfigChooser {
}
