/*
 * Shows a sign-in prompt that cannot be cancelled, sized from a width the caller passes in. Its
 * button hands sign-in to the given CommunityFragment. Back is passed to the host activity instead
 * of closing the dialog.
 */
package popups;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonor.crafts.fragment.community.CommunityFragment;

import couples.relationship.coach.advice.R;

public class LoginPopupDialog extends Dialog {

    Activity activity;
    int width;
    CommunityFragment fragment;

    public LoginPopupDialog(Context context, Activity activity, int width, CommunityFragment fragment) {
        super(context);
        this.activity = activity;
        this.width = width;
        this.fragment = fragment;
        // Touches outside the dialog do not close it; the cancelable flag also stops Back from
        // closing it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is not cancelable, so the base call leaves it open; forwarding lets the host
        // activity handle Back.
        activity.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The window spans the full screen width; the inner layout's minimum width is then set
        // from the caller's width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.login_popup);

        try {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainLayoutDialog);
            // Takes 120 pixels in total off the given width; for example, 1080 gives a minimum of
            // 960.
            linearLayout.setMinimumWidth(width - 120);

        } catch (Exception e) {
            e.printStackTrace();
        }

       TextView signInButton = (TextView) findViewById(R.id.signInButton);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler does not dismiss the dialog; it only calls the fragment.
                fragment.signIn();
            }
        });
    }


}
