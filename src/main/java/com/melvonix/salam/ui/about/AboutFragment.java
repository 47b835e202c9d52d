/*
 * Shows the About screen as a vertical list with one row per AboutController.AboutInfo value and
 * acts on taps on those rows. onCreateView inflates the layout and keeps the RecyclerView, and
 * onViewCreated then gives it a layout manager and an adapter that reports taps back to this
 * fragment through onClickItem. onViewCreated also hides the toolbar logo, sets the title and
 * reports the screen name, which requires the host activity to be an SLMBaseActivity. Each handled
 * tap opens a web page, an email chooser or the tutorial, or switches the app language, and most
 * of them also record a tracking event.
 */
package com.melvonix.salam.ui.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvonix.salam.MainActivity;
import com.melvonix.salam.R;
import com.melvonix.salam.SLMBaseActivity;
import com.melvonix.salam.SLMBaseFragment;
import com.melvonix.salam.controller.AboutController;
import com.melvonix.salam.ui.tutorial.TutorialActivity;
import com.melvonix.ui.web.APTWebViewFragment;

import java.util.Locale;

public class AboutFragment extends SLMBaseFragment implements AboutInfoViewHolder.AboutItemListener {

    public static String TAG = AboutFragment.class.getSimpleName();

    /**
     * Used both as the reported screen name and as the event category of every tracked action
     * below.
     */
    private static String EVENT_CATEGORY = "About";

    private RecyclerView mInfoRecyclerView;
    private AboutInfoAdapter mAboutInfoAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // onViewCreated runs after this method and relies on this field already being set.
        mInfoRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_about_rv_info);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){

        super.onViewCreated(view, savedInstanceState);

        // RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mInfoRecyclerView.setLayoutManager(linearLayoutManager);

        // The fragment passes itself as the listener, so a tap on any row comes back to
        // onClickItem.
        mAboutInfoAdapter = new AboutInfoAdapter(this);
        mInfoRecyclerView.setAdapter(mAboutInfoAdapter);

        // Hide logo
        getActivity().findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
        getActivity().setTitle(R.string.menu_about);

        ((SLMBaseActivity) getActivity()).setScreenName(EVENT_CATEGORY);
    }

    /**
     * Values with no case of their own, such as the ABOUT row, reach the empty default branch and
     * do nothing.
     */
    public void onClickItem(AboutController.AboutInfo aboutInfo){

        switch (aboutInfo) {
            // Replaces the main content area with a web view fragment and puts it on the back
            // stack, so Back returns to this list.
            case PRIVACY: {
                //Open WebView
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                            .replace(R.id.content_main_layout_content, APTWebViewFragment.newInstance("https://about.example/notis-privasi"))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(APTWebViewFragment.class.getSimpleName())
                        .commit();

                //Track
                this.trackUserAction(EVENT_CATEGORY, "Privacy Notice", "Privacy Notice");
            } break;
            // Works like the privacy case, opening a different page in the same content area.
            case TERMS: {
                // Open WebView
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                            .replace(R.id.content_main_layout_content, APTWebViewFragment.newInstance("https://about.example/terma-penggunaan"))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack(APTWebViewFragment.class.getSimpleName())
                        .commit();

                //Track
                this.trackUserAction(EVENT_CATEGORY, "Terms & Conditions", "Terms & Conditions");
            } break;
            case EMAIL: {
                PackageInfo pInfo = null;
                try {
                    // Reads the version name and version code of this app from its own package
                    // entry for the email subject.
                    pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The chooser lets the user pick a mail app. The subject resource is formatted
                // with the device brand, OS release, version name and version code, in that order.
                Intent emailIntent = ShareCompat.IntentBuilder
                        .from(getActivity())
                                .addEmailTo(getResources().getString(R.string.about_email_address))
                                .setSubject(getResources().getString(R.string.about_email_subject, Build.BRAND, Build.VERSION.RELEASE, pInfo.versionName, pInfo.versionCode))
                                .setType("text/plain")
                        .createChooserIntent();
                startActivity(emailIntent);

                this.trackUserAction(EVENT_CATEGORY, "Feedback Email", "Feedback Email");
            } break;
            // The tutorial opens as a separate activity, so this fragment stays underneath it.
            case TUTORIAL: {
                Intent tutorial = new Intent(getActivity(), TutorialActivity.class);
                getActivity().startActivity(tutorial);

                this.trackUserAction(EVENT_CATEGORY, "App Walkthrough", "App Walkthrough");
            } break;
            // Toggles between two languages: a current default of "en" switches to "ms", and any
            // other default, "ms" included, switches to "en".
            case SWITCH_LANGUAGE: {
                Locale loc = new Locale("en");
                Locale currentLocale = Locale.getDefault();
                if (currentLocale.getLanguage().equalsIgnoreCase("en")) {
                    loc = new Locale("ms");
                }

                // Updating the JVM default lets the language check above see the new language on
                // the next tap.
                Locale.setDefault(loc);

                Configuration config = new Configuration();
                // setLocale exists only from API 17, so older releases assign the public locale
                // field instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(loc);
                } else {
                    config.locale = loc;
                }
                // Applies the new locale to the app resources so that string lookups made after
                // this point use the new language.
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                // The current activity is finished and MainActivity is started again so every view
                // is inflated with the new strings. Unlike the other cases, no tracking event is
                // sent.
                Intent refreshIntent = new Intent(getContext(), MainActivity.class);
                getActivity().finish();
                startActivity(refreshIntent);
            } break;
            default: {

            } break;
        }

    }

}
