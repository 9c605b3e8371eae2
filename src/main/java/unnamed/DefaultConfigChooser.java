package unnamed;

/**
 * RendererConfigChooser under the name a GL engine given none uses.
 */
public class DefaultConfigChooser extends RendererConfigChooser {
}
