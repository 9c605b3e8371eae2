package unnamed;

/**
 * RendererConfigChooser under the name the EGL colour-size probe uses.
 */
public class DefaultEglConfigChooser extends RendererConfigChooser {
}
