/*
 * Checkbox preference whose action button doubles as a purchase button until billing is bypassed.
 * Attributes give the main productId, alternative products as a comma-separated list, a
 * disableBilling switch and a dependant category. While locked the action shows a locked icon and
 * requests a purchase; once bypassed, through disableBilling or by owning productId or any
 * alternative, it shows an unlocked icon and opens the dependant category's dialog or runs the
 * base action. Ownership is checked on attach to the hierarchy, where the billing listener is
 * registered, and the listener is removed in onPrepareForRemoval.
 */
package com.oblatia.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.DialogPreferenceGroup;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.AttributeValues;
import com.pelmetix.widgets.preference.CheckBoxActionPreference;
import com.oblatia.wallpapers.base.App;
import com.oblatia.wallpapers.utils.AppConfig;

import java.util.HashSet;

import tiny.lib.billing.BillingListener;
import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.StringUtils;

import unnamed.ProviderIds;

public class PremiumCheckboxPreference extends CheckBoxActionPreference implements BillingAware {
    /**
     * Registered with BillingManager only when billing is enabled.
     */
    private final BillingListener billingListener = new PremiumBillingListener(this);
    private AppConfig app;
    private String dependantCategory;
    private boolean disableBilling, billingBypassed;
    String productId;
    /**
     * Alternative products; owning any one unlocks the preference just like productId.
     */
    final HashSet<String> optProductIds = new HashSet<String>();

    public PremiumCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PremiumCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        app = App.getUtilsService();
        // Without attributes, productId and dependantCategory stay null and billing stays enabled.
        if (attrs != null) {
            AttributeValues values = AttributeReader.read(context, attrs);
            productId = values.getString("productId");
            disableBilling = values.getBoolean("disableBilling");
            String optProducts = values.getString("optProducts");
            if (!StringUtils.isEmpty(optProducts)) {
                // Each comma-separated id is trimmed, so "a, b" adds "a" and "b".
                String[] ids = optProducts.split(",");
                for (String id : ids) {
                    id = id.trim();
                    optProductIds.add(id);
                }
            }
            dependantCategory = values.getString("dependantCategory");
        }
        // Sets the icon and action visibility from the attributes just read.
        updateBillingState();
    }

    private void updateBillingState() {
        // Unlocked: the action is visible only when there is a dependant category or action target
        // and the box is checked.
        if (disableBilling || isBillingBypassed()) {
            setActionIcon(ProviderIds.unlockedIcon);
            boolean isDependant = dependantCategory != null || getActionTarget() != null;
            boolean visible = isDependant && isChecked();
            if (visible) {
                App.getUtilsService().isLiteVersion();
            }
            setActionVisible(visible);
        } else {
            // Locked: the action is always visible as the way to start a purchase.
            setActionIcon(ProviderIds.lockedIcon);
            setActionVisible(true);
        }
    }

    @Override
    protected final boolean isActionVisible() {
        // Same test as updateBillingState, but it also requires the preference to be enabled;
        // while locked the base class decides.
        if (disableBilling || isBillingBypassed()) {
            boolean isDependant = dependantCategory != null || getActionTarget() != null;
            if (isDependant && isChecked() && isEnabled()) {
                app.isLiteVersion();
                return true;
            }
            return false;
        }
        return super.isActionVisible();
    }

    @Override
    protected final void onActionClick() {
        if (disableBilling || isBillingBypassed()) {
            // With a dependant category, the action opens that preference's dialog under this
            // title when it is a DialogPreferenceGroup, and otherwise does nothing.
            if (dependantCategory != null) {
                Preference preference = getPreferenceManager().findPreference(dependantCategory);
                if (preference instanceof DialogPreferenceGroup) {
                    DialogPreferenceGroup dialogPreference = (DialogPreferenceGroup) preference;
                    dialogPreference.setTitle(getTitle());
                    dialogPreference.showDialog();
                }
            } else {
                super.onActionClick();
            }
        } else {
            // While locked, the action buys the main product only.
            BillingManager.requestPurchase(productId);
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager pm) {
        super.onAttachedToHierarchy(pm);
        if (!disableBilling) {
            BillingManager.addObserver(billingListener);
            // Only a definite FALSE disables the preference.
            if (BillingManager.isInAppSupported() == Boolean.FALSE) {
                setEnabled(false);
            }
            boolean purchased = false;
            AppConfig app = this.app;
            // Until purchases are restored nothing counts as owned, so the preference stays
            // locked.
            if (BillingManager.isRestored()) {
                // Owning productId, or failing that any one of optProductIds, unlocks it.
                if (!BillingManager.isPurchased(productId)) {
                    boolean restored = false;
                    for (String id : optProductIds) {
                        restored = BillingManager.isPurchased(id);
                        if (restored) {
                            break;
                        }
                    }
                    if (restored) {
                        purchased = true;
                    }
                } else {
                    purchased = true;
                }
            }
            setBillingBypassed(purchased);
        }
    }

    @Override
    protected void onPrepareForRemoval() {
        if (!disableBilling) {
            BillingManager.removeObserver(billingListener);
        }
        super.onPrepareForRemoval();
    }

    @Override
    public final boolean isBillingBypassed() {
        // disableBilling alone counts as bypassed.
        return disableBilling || billingBypassed;
    }

    @Override
    public final boolean isSelectedOption() {
        return isChecked();
    }

    /**
     * Stores the state and refreshes the action's icon and visibility to match.
     */
    final void setBillingBypassed(boolean bypassed) {
        this.billingBypassed = bypassed;
        updateBillingState();
    }
}
