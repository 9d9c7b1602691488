package com.mivorio.dev236075.app249955;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialog {

 /**
  * Returns the dialog unshown; the caller must show it.
  */
 static AlertDialog createAboutDialog(Context context) {
   final String _title = context.getString(R.string.about_dialog_title,
     context.getString(R.string.app_name));
   // The themed context styles both the inflated view and the builder, while strings are still
   // read from the caller's context.
   final Context _context = new ContextThemeWrapper(context, R.style.AboutDialog);

   final View _view = View.inflate(_context, R.layout.about_dialog, null);

   TextView _app_version = (TextView) _view.findViewById(R.id.app_version);
   if (_app_version != null) {
     // The string passes through Html.fromHtml so markup in the resource renders. If the package
     // cannot be found, the version is empty.
     _app_version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
   }

   TextView _app_credits = (TextView) _view.findViewById(R.id.app_developer);
   if (_app_credits != null) {
     final String creditsLink = "<b><a href=\"http://developer.example/profile\">" + "appdev" + "</a></b>";
     // LinkMovementMethod makes the anchor in the HTML text respond to taps; without it the link
     // would render but do nothing.
     _app_credits.setMovementMethod(LinkMovementMethod.getInstance());
     _app_credits.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, creditsLink)));
     _app_credits.setVisibility(View.VISIBLE);
   }

   TextView _build_version = (TextView) _view.findViewById(R.id.build_version);
   if (_build_version != null) {
     _build_version.setText(context.getString(R.string.about_dialog_build_version, "4.5.1/329"));
   }

   TextView _copyright = (TextView) _view.findViewById(R.id.copyright);
   if (_copyright != null) {
     _copyright.setText(context.getString(R.string.about_dialog_copyright, "2015"));
   }

   // One listener instance is shared by the logo and the banner below.
   final BlurbOnClickListener _listener = new BlurbOnClickListener(context);

   View _separator = _view.findViewById(R.id.about_separator);
   if (_separator != null) {
     // The separator is always set to GONE.
     _separator.setVisibility((false) ? View.VISIBLE : View.GONE);
   }

   TextView _mivorio_blurb = (TextView) _view.findViewById(R.id.about_mivorio);
   if (_mivorio_blurb != null) {
     final String blurb = "<b><a href=\"http://developer.example/profile\">" + "Mivorio" + "</a></b>";
     _mivorio_blurb.setMovementMethod(LinkMovementMethod.getInstance());
     _mivorio_blurb.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, blurb)));
   }

   final View.OnClickListener _mivorio_listener = _listener;

   View _mivorio_logo = _view.findViewById(R.id.mivorio_logo);
   if (_mivorio_logo != null) {
     _mivorio_logo.setOnClickListener(_mivorio_listener);
   }

   View _mivorio_banner = _view.findViewById(R.id.mivorio_banner);
   if (_mivorio_banner != null) {
     _mivorio_banner.setOnClickListener(_mivorio_listener);
   }

   TextView _custom_text = (TextView) _view.findViewById(R.id.custom_text);
   if (_custom_text != null) {
     // Like the separator, this view is always set to GONE.
     _custom_text.setVisibility(
       (false) ? View.VISIBLE : View.GONE
     );
   }

   //:: analytics notice
   AnalyticsTracker.getInstance();
   View analytics_notice = _view.findViewById(R.id.analytics_notice);
   // The analytics notice is hidden whenever the layout has one.
   if (analytics_notice != null) (analytics_notice).setVisibility(View.GONE);
   //::
   

   final AlertDialog.Builder builder = new AlertDialog.Builder(_context)
     .setTitle(_title)
     .setView(_view)
     .setPositiveButton(android.R.string.ok, null)
     .setIcon(R.drawable.ic_launcher_icon);

   return builder.create();
 }

 /**
  * Reads versionName from the package manager. On NameNotFoundException it returns the empty
  * string it started with.
  */
 private static String getAppVersion(Context context) {
   String app_version = "";
   try {
     PackageManager manager = context.getPackageManager();
     PackageInfo info = manager.getPackageInfo(context.getPackageName(), 128);
     app_version = info.versionName;
   } catch (PackageManager.NameNotFoundException e) {

   }
   return app_version;
 }
}
