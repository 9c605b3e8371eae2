package unnamed;

/**
 * RendererContextFactory under the name the test screen's GLSurfaceView uses.
 */
public class GlContextFactory extends RendererContextFactory {
}
