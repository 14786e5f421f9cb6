/*
 * Builds a LoginView around the Login object given to setObject, using the asset service and base
 * style. The activity finishes when the view's completion callback fires.
 */
package com.evnodex.android.account;

import com.pelmerix.models.Login;
import com.evnodex.android.account.view.LoginView;

/**
 * Shows the Login asset; the screen closes once the login completes.
 */
public class LoginActivity extends AssetActivity<Login> {

    public LoginActivity() {
        super(Login.class);
    }

    @Override
    public void setObject(Login object) {
        LoginView view = new LoginView(this, getAssetService(), object, getBaseStyle());
        view.setOnCompleteListener(new LoginView.OnCompleteListener() {
            @Override
            public void onComplete() {
                finish();
            }
        });
        setContentView(view);
    }
}
