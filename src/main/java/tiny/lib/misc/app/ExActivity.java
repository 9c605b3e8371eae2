package tiny.lib.misc.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Activity base: onCreate sets the content layout and the views its annotations name
 * (@ContentLayout/@InjectLayout, @InjectView; see Injector), and this activity is the click
 * listener of the views marked click.
 */
public class ExActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Injector.injectContent(this);
        Injector.injectViews(this, this);
    }

    public void onClick(View v) {
    }

    /** A boolean extra of the starting intent; false when absent. */
    protected boolean getFlag(String name) {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(name, false);
    }
}
