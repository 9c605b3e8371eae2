package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Dialog base with a title, an icon, a message or a content view, and buttons. Before it is
 * first created it builds its content view (createContentView, also named onCreateContentView)
 * and runs the setup hooks onSetup, setupDialog and onPrepare (one job under three names).
 * Buttons added by id report to onClick(DialogInterface, int); show, dismiss and cancel report
 * to onShow, onDismiss and onCancel.
 */
public class BaseDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private View contentView;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    /** The byte only tells this constructor apart. */
    public BaseDialog(Context context, byte unused) {
        this(context);
    }

    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        init(context);
    }

    /** An activity context becomes the owner activity. */
    private void init(Context context) {
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setOnShowListener(this);
        setOnDismissListener(this);
        setOnCancelListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentView = createContentView(getContext());
        if (contentView != null) {
            setView(contentView);
        }
        onSetup();
        setupDialog();
        onPrepare();
        super.onCreate(savedInstanceState);
    }

    /** The content view, or null for a message dialog. */
    protected View createContentView(Context context) {
        return onCreateContentView(context);
    }

    protected View onCreateContentView(Context context) {
        return null;
    }

    protected void onSetup() {
    }

    protected void setupDialog() {
    }

    protected void onPrepare() {
    }

    /** A view of the content view (also before the dialog is shown), else of the window. */
    public View findView(int id) {
        return contentView != null ? contentView.findViewById(id) : findViewById(id);
    }

    public View findContentView(int id) {
        return findView(id);
    }

    public void addButton(int which, String text) {
        setButton(which, text, this);
    }

    public void addButton(int which, int textRes) {
        addButton(which, getContext().getString(textRes));
    }

    public void addButtonRes(int which, int textRes) {
        addButton(which, textRes);
    }

    public void setButtonResource(int which, int textRes) {
        addButton(which, textRes);
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public void onShow(DialogInterface dialog) {
    }

    public void onDismiss(DialogInterface dialog) {
    }

    public void onCancel(DialogInterface dialog) {
    }
}
