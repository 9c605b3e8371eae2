package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field set to the content view with the id "R.id.name" (id, or else value); null when the
 * layout has none. With click, the activity becomes the view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    String id() default "";

    String value() default "";

    boolean click() default false;
}
