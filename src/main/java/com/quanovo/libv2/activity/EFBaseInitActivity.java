/*
 * Adds to the base activity one abstract hook that sets a footer submit button's active state.
 */
package com.quanovo.libv2.activity;

public abstract class EFBaseInitActivity extends EFBaseActivity {
    public abstract void setButtonFooterSubmit(Object view, boolean isActive);
}
