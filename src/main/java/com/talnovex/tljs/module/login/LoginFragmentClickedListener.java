/*
 * Callbacks that login fragments use to have their host skip registration, swap fragments or
 * change the logo.
 */
package com.talnovex.tljs.module.login;

import androidx.fragment.app.Fragment;

public interface LoginFragmentClickedListener {
    void onSkipRegister();
    void onReplaceFragment(Fragment fragment);
    void onReplaceLogo(int logoResId);
}
