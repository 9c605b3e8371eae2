package unnamed;

/**
 * RendererContextFactory under the name a GL engine given none uses.
 */
public class DefaultContextFactory extends RendererContextFactory {
}
