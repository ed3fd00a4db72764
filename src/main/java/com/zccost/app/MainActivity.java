/*
 * The launcher activity; it hands its root screen to the sign-in delegate.
 */
package com.zccost.app;

import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.delegate.ProxyActivity;
import cn.dornelia.ec.sign.SignInDelegate;

public class MainActivity extends ProxyActivity {

    @Override
    public CoreDelegate setRootDelegate() {
        return new SignInDelegate();
    }
}
