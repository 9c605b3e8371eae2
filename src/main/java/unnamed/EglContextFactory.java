package unnamed;

/**
 * RendererContextFactory under the name the dream's GLSurfaceView uses.
 */
public class EglContextFactory extends RendererContextFactory {
}
