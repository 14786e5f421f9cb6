/*
 * Builds a full-screen login panel from a Login model and a Style, and rebuilds it when the lock
 * state changes. When no user slug is stored, or locking is off, load() shows a description, an
 * account-id field, an error line and a Done button. Done checks the entry against the optional
 * account regex and hands it to the shared IdentityService, whose success callback fires the
 * OnCompleteListener. When locking is on and a slug is stored, the view takes raw digit keys from
 * the soft keyboard through its own input connection, and Done compares them with the unlock
 * password to clear the slug. isLocked() is read again on each build, input-connection request and
 * click, so one view switches modes without being recreated.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelmerix.models.Login;
import com.pelmerix.models.Style;
import com.pelmerix.models.TextStyle;
import com.evnodex.android.account.R;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.IdentityService;

import java.util.regex.Pattern;

public class LoginView extends LinearLayout {
    private static final String TAG = "LoginView";
    private static final String DONE = "Done";
    private static final String LOGGING_IN = "Logging in...";
    private static final String BAD_USER_SLUG = "Invalid account id, please try again.";
    private static final String LOGIN_FAILED = "Login failed, please try again.";

    private Login login;
    private Style style;
    private IdentityService identityService;
    private OnCompleteListener onCompleteListener;
    /**
     * Set only when load() builds the unlocked layout; it is null if the first build was locked.
     */
    private EditText userSlugText;
    /**
     * Set together with userSlugText, so it is null under the same condition.
     */
    private TextView errorText;
    /**
     * Holds the digits typed while locked. It is null before the first digit and again after each
     * Done in locked mode.
     */
    private String adminString;
    private AssetService assetService;

    /**
     * Sets no fields and does not run load().
     */
    protected LoginView(Context context) {
        super(context);
    }

    /**
     * Uses the shared IdentityService rather than an injected one. Login, style and asset service
     * are all set before load(), which reads all three. Making the view focusable lets it receive
     * key events and the soft keyboard.
     */
    public LoginView(Context context, AssetService assetService, Login login, Style style) {
        super(context);
        setIdentityService(IdentityService.sharedIdentityService());
        setLogin(login);
        setStyle(style);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setAssetService(assetService);
        
        // Collects typed digits, compared against the unlock password when locked
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so each press adds one character rather than two.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    char c = event.getNumber();
                    // getNumber yields 0 for keys that carry no numeric character. Those keys
                    // return false, so other handling still sees them.
                    if (c != 0) {
                        // Starting from null, the first digit needs an empty string; otherwise the
                        // concatenation below would give "null1" for a first key of 1.
                        if (getAdminString() == null) {
                            setAdminString("");
                        }
                        // The character is appended, so typing 1, 2, 3 gives "123". The string
                        // grows here until Done, and the unlock check compares the whole
                        // accumulated string.
                        setAdminString(getAdminString() + event.getNumber());
                        // Consuming the event keeps the digit from reaching any other handler.
                        return true;
                    }
                }
                
                return false;
            }       
        });
        
        load();
    }
    
    /**
     * Locked means the login asks to lock and a user slug is already stored. With no identity, or
     * with a null slug, the full login form is shown.
     */
    private boolean isLocked() {
        Identity identity = getIdentityService().getIdentity();
        
        return getLogin().shouldLock() && identity != null && identity.getUserSlug() != null;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every release of a touch forces the soft keyboard up for this view, which has no text
        // field of its own in locked mode. Returning true claims the whole gesture, so ACTION_UP
        // reaches this method.
        super.onTouchEvent(event);
        
        Log.d(TAG, "onTOUCH");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager  mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            
        }
        
        return true;
    }
    
    private void load() {
        // Clearing first lets load() run again after an unlock without stacking a second set of
        // children.
        removeAllViews();
        
        setBackgroundColor(StyleHelper.color(getStyle().getBackgroundColor()));
        
        setOrientation(LinearLayout.VERTICAL);

        if (getLogin().getImage() != null) {
            AspectRatioImageView imageView = new AspectRatioImageView(getContext());
            // The dot drawable is set first. The image bytes are then requested asynchronously and
            // passed to TableView's ImageHandler for this view.
            imageView.setImageResource(R.drawable.dot);
            imageView.setAdjustViewBounds(false);
            getAssetService().get(getLogin().getImage(), byte[].class, new TableView.ImageHandler(imageView));
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(imageView, params);
        }
        
        // One params object with weight 1 is shared by the description, the field, the error line
        // and the button, so they split the leftover height evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        // Falls back to a default TextStyle when the style has no primary text settings.
        TextStyle primaryTextStyle = new TextStyle();
        if (getStyle().getPrimaryText() != null) {
            primaryTextStyle = getStyle().getPrimaryText();
        }
        
        // Login description
        TextView textView = new TextView(getContext());
        textView.setLines(10);
        StyleHelper.configureTextView(primaryTextStyle, textView);
        
        String description = getLogin().getDescription();
        if (description != null) {
            Log.i(TAG, "Description: " + description);
            // Replaces the two characters backslash and n, as stored in the model, with the
            // platform separator. A stored Hi\nthere becomes two lines.
            String eol = System.getProperty("line.separator");
            description = description.replace("\\n", eol);
        }
        textView.setText(description);
        // When locked, the locked description replaces the normal one and is shown as stored,
        // without the newline replacement.
        if (isLocked()) {
            textView.setText(getLogin().getLockedDescription());
        }

        // The Scroller, scroll bar and ScrollingMovementMethod let the ten-line description scroll
        // when longer text doesn't fit.
        textView.setScroller(new Scroller(getContext()));
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        addView(textView, params);
        params.weight = 1.0f;
        
        // Account ID
        if (!isLocked()) {
            EditText editText = new EditText(getContext());
            // Plain text input, so an ordinary text keyboard is offered for the account id.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            addView(editText, params);
            setUserSlugText(editText);

            // Error text
            TextView errorText = new TextView(getContext());
            StyleHelper.configureTextView(primaryTextStyle, errorText);
            addView(errorText, params);
            setErrorText(errorText);
       }
        
        Button button = new Button(getContext());
        button.setText(DONE);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Locked: a matching unlock password clears the stored user slug and shows the
				// unlocked layout. Either way the typed digits start again.
				if (isLocked()) {
					// With unlock password 4321, pressing 4, 3, 2, 1 and then Done gives
					// adminString "4321" and unlocks. A null adminString, meaning nothing was
					// typed, never matches.
					if (getAdminString() != null && getLogin().getUnlockPassword().equals(getAdminString())) {
						getIdentityService().setUserSlug(null);
						load();
					}
					setAdminString(null);
				} else {					
					// Unlocked: the text in the account field is the candidate user slug.
					String userSlug = getUserSlugText().getText().toString();
					Log.d(TAG, "userSlug: " + userSlug);
					// The login callback is registered on the shared service before any
					// setUserSlug call below. On success it unregisters itself before notifying
					// the listener.
					getIdentityService().setOnLoginComplete(new IdentityService.OnLoginComplete() {
	                    @Override
	                    public void success() {
	                        getIdentityService().setOnLoginComplete(null);
	                        if (getOnCompleteListener() != null) {
	                            Log.i(TAG, "Sending OnCompleteListener");
	                            getOnCompleteListener().onComplete();
	                        }
	                    }
	                    
	                    @Override
	                    public void failure() {
	                        // On failure the callback stays registered, and the message replaces
	                        // the logging-in text.
	                        getErrorText().setText(LOGIN_FAILED);
	                    }
	                });
					
					// Empty input clears the stored slug instead of logging in. Non-empty input
					// first shows the logging-in message.
					if (!userSlug.equals("")) {
			            getErrorText().setText(LOGGING_IN);
			            
			            if (getLogin().getAccountRegex() != null) {
			                // matches() needs the whole entry to fit the pattern. With regex
			                // [0-9]{6}, 123456 is accepted, but 12345 or 1234567 shows the
			                // invalid-account message and no slug is set.
			                Pattern pattern = Pattern.compile(getLogin().getAccountRegex());
			                if (pattern.matcher(userSlug).matches()) {
			                    getIdentityService().setUserSlug(userSlug);
			                } else {
			                    getErrorText().setText(BAD_USER_SLUG);
			                }
			            } else {
			                getIdentityService().setUserSlug(userSlug);
			            }
			            
					} else {
						getIdentityService().setUserSlug(null);
					}
				}
			}
		});
        addView(button, params);
    }
    
   
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Log.d(TAG, "onCreateInputConnection: " + isLocked());
        InputConnection result;
        // When locked, a BaseInputConnection that isn't a full editor, together with TYPE_NULL
        // input, makes the keyboard send plain key events, which reach the key listener as digits.
        // Otherwise the View default connection is used.
        if (isLocked()) {
            Log.i(TAG, "Setting up baseinputconnection");
            result = new BaseInputConnection(this, false);
            outAttrs.actionLabel = null;
            outAttrs.inputType = InputType.TYPE_NULL;
            outAttrs.imeOptions = EditorInfo.IME_ACTION_NEXT;
        } else {
            result = super.onCreateInputConnection(outAttrs);
        }
        return result;
    }
    
    @Override
    public boolean onCheckIsTextEditor() {
        Log.d(TAG, "onCheckIsTextEditor: " + isLocked());
        // The view reports itself as a text editor only while locked, so the input method attaches
        // to it and the keyboard forced up in onTouchEvent can deliver keys.
        return isLocked() ? true : super.onCheckIsTextEditor();
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public IdentityService getIdentityService() {
        return identityService;
    }

    public void setIdentityService(IdentityService identityService) {
        this.identityService = identityService;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
    
    /**
     * Called after a login started by Done succeeds.
     */
    public interface OnCompleteListener {
        void onComplete();
    }

    public OnCompleteListener getOnCompleteListener() {
        return onCompleteListener;
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public EditText getUserSlugText() {
        return userSlugText;
    }

    public void setUserSlugText(EditText userSlugText) {
        this.userSlugText = userSlugText;
    }

    public TextView getErrorText() {
        return errorText;
    }

    public void setErrorText(TextView errorText) {
        this.errorText = errorText;
    }

    public String getAdminString() {
        return adminString;
    }

    public void setAdminString(String adminString) {
        this.adminString = adminString;
    }

    public AssetService getAssetService() {
        return assetService;
    }

    public void setAssetService(AssetService assetService) {
        this.assetService = assetService;
    }
    
}
