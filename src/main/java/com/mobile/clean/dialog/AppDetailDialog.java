/*
 * Shows a full-width dialog with one installed app's icon, name, version, size, last update date
 * and package name, and offers to uninstall it. onCreate sets the layout and widens the window
 * before initViews looks up the views, so initViews depends on that order. The uninstall button
 * sends an ACTION_DELETE intent with a package: URI for the app, which asks the system to remove
 * it, and then closes the dialog.
 */
package com.mobile.clean.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.bean.AppInfo;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.util.TimeUtils;

public class AppDetailDialog extends AlertDialog {

    /**
     * Used to start the uninstall activity from the button handler.
     */
    private Context context;
    private AppInfo appInfo;

    private TextView nameText;
    private TextView versionText;
    private TextView sizeText;
    private TextView dateText;
    private TextView pkgText;
    private ImageView iconView;
    private TextView cancelButton;
    private TextView uninstallButton;


    public AppDetailDialog(Context context, AppInfo appInfo) {
        super(context, R.style.dialog);
        this.context = context;
        this.appInfo = appInfo;

    }

    /**
     * Must run after setContentView, because each findViewById here reads from the dialog's
     * layout.
     */
    public void initViews() {
        nameText = (TextView) findViewById(R.id.tvAppName);
        versionText = (TextView) findViewById(R.id.tvVersion);
        sizeText = (TextView) findViewById(R.id.tvSize);
        dateText = (TextView) findViewById(R.id.tvDate);
        pkgText = (TextView) findViewById(R.id.tvpkg);
        iconView = (ImageView) findViewById(R.id.img_appicon);
        cancelButton = (TextView) findViewById(R.id.btnCancel);
        uninstallButton = (TextView) findViewById(R.id.btnUninstall);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setAction(Intent.ACTION_DELETE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Builds a package: URI, for example package:com.example.app, that names the app
                // to remove.
                intent.setData(Uri.parse("package:" + appInfo.getPackname()));
                context.startActivity(intent);
                dismiss();
            }
        });

        if(appInfo != null) {
            iconView.setImageDrawable(appInfo.getAppIcon());
            nameText.setText(appInfo.getAppName());
            // The version line replaces the view's text. The size, date and package lines append
            // to the label already in the layout, each after two spaces.
            versionText.setText("  " + appInfo.getVersion());
            sizeText.append("  " + StorageUtils.formatSize(appInfo.getPkgSize()));
            dateText.append("  " + TimeUtils.formatDate(appInfo.getLastUpdateTime()));
            pkgText.append("  " + appInfo.getPackname());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_app_detail);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // Stretches the dialog window to the full screen width.
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(p);
        }
        initViews();
    }


}
