/*
 * Registration step where the user picks one of three account types (owner, licensed professional,
 * or both) and a country, then continues or switches to sign-in. The host activity must implement
 * SelectProfessionalTypeListener. onAttach stores it in mCallback, and the next button, the
 * sign-in link and the restore step in onResume all go through that callback. Each tile click sets
 * one of three flags, clears the other two, shows its own selected image and calls enableNextBtn.
 * goToProfessionalInfo turns the flags into "OwnerType", "BothType" or "LicensedProfType", and
 * enablePrevUserSelection turns the same strings from the callback back into images. Country radio
 * changes are saved to PreferencesService as the button's label text.
 */
package com.jaldalix.stylist.view.registration;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PreferencesService;

public class SelectProfessionalTypeFragment extends Fragment {
    public static final String TAG = SelectProfessionalTypeFragment.class.getName();

    public ImageView ownerTypeImag, proffessionalTypeImag, bothTypeImag;
    public LinearLayout ownerLayout, professionalLayout, bothLayout;
    public Button nextBtn;
    /**
     * All three flags start false. After any tile click exactly one of them is true.
     */
    public boolean isOwnerType, isProffessionalType;
    public boolean isBothType= false;
    public TextView signInTV;
    public RadioButton selectCountryUsaRb, selectCountryCanadaRb;
    public RadioGroup selectCountryRg;

    /**
     * Assigned in onAttach. Every use checks it for null before calling through.
     */
    public SelectProfessionalTypeListener mCallback;

    public interface SelectProfessionalTypeListener {
        void goToProfessionalInfo(View view, String userType);
        void goToSignIn(View view);
        String getselectedUserType();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity, instead of failing later on the first callback.
            mCallback = (SelectProfessionalTypeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SelectProfessionalTypeListener");
        }
    }

    public static SelectProfessionalTypeFragment newInstance() {
        // No arguments bundle is set, so the fragment keeps no state across recreation other than
        // what the host returns from getselectedUserType.
        SelectProfessionalTypeFragment fragment = new SelectProfessionalTypeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_professional_type, container, false);

        ownerLayout = (LinearLayout) view.findViewById(R.id.owner_ll);
        professionalLayout = (LinearLayout) view.findViewById(R.id.professional_ll);
        bothLayout = (LinearLayout) view.findViewById(R.id.both_ll);
        ownerTypeImag = (ImageView) view.findViewById(R.id.owner_image);
        proffessionalTypeImag = (ImageView) view.findViewById(R.id.professional_image);
        bothTypeImag = (ImageView) view.findViewById(R.id.both_image);
        nextBtn = (Button) view.findViewById(R.id.next_btn);
        signInTV = (TextView)view.findViewById(R.id.register_card_tv);
        selectCountryRg = (RadioGroup) view.findViewById(R.id.select_country_rg);
        selectCountryUsaRb = (RadioButton) view.findViewById(R.id.country_us_rb);
        selectCountryCanadaRb = (RadioButton) view.findViewById(R.id.country_canada_rb);

        ownerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isOwnerType = true;
                // The chained assignment clears both other flags, keeping the choice exclusive.
                isProffessionalType = isBothType = false;
                ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_selected);
                enableNextBtn();
            }
        });

        professionalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProffessionalType = true;
                isOwnerType = isBothType = false;
                proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_selected);
                enableNextBtn();
            }
        });

        bothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBothType = true;
                isOwnerType = isProffessionalType = false;
                bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_selected);
                enableNextBtn();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToProfessionalInfo(v);
            }
        });

        signInTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSignInView(v);
            }
        });

        selectCountryRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // When the group is cleared, checkedId is -1 and the lookup finds no button, so
                // the preference is left unchanged.
                RadioButton selectedRb = group.findViewById(checkedId);
                if (selectedRb != null) {
                    // The stored country is whatever text the radio button displays, not its id.
                    String country = selectedRb.getText().toString();
                    PreferencesService.getInstance().setSelectedCountry(country);
                }
            }
        });

        // This runs after the checked-change listener is attached, so if it checks a button, that
        // listener fires and writes the preference.
        LoxaBeautyApp.getInstance().setSelectedCountryRadioButton(selectCountryUsaRb, selectCountryCanadaRb);
        return view;
    }

    /**
     * The click handler has already set the chosen image, so this only resets the other two. For
     * example, after a tap on the both tile, isOwnerType and isProffessionalType are false and the
     * else branch resets the owner and professional images. The button is enabled whichever branch
     * runs.
     */
    public void enableNextBtn() {
        if (isOwnerType) {
            proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_unselected);
            bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_unselected);
        } else if (isProffessionalType) {
            ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_unselected);
            bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_unselected);
        } else {
            proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_unselected);
            ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_unselected);
        }

        nextBtn.setBackgroundColor(getResources().getColor(R.color.slate));
        nextBtn.setEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, for example when returning from the next step, so
        // the earlier choice is shown again.
        enablePrevUserSelection();
    }

    /**
     * Matching ignores case. A null or unrecognised type from the host leaves all images and the
     * button as they are. Only the images and the button are updated here, not the three flags.
     */
    public void enablePrevUserSelection() {
        if (mCallback != null) {
            String userType = mCallback.getselectedUserType();

            if ("OwnerType".equalsIgnoreCase(userType)) {
                ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_selected);
                proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_unselected);
                bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_unselected);
                nextBtn.setBackgroundColor(getResources().getColor(R.color.slate));
                nextBtn.setEnabled(true);
            } else if ("LicensedProfType".equalsIgnoreCase(userType)) {
                proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_selected);
                ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_unselected);
                bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_unselected);
                nextBtn.setBackgroundColor(getResources().getColor(R.color.slate));
                nextBtn.setEnabled(true);
            } else if ("BothType".equalsIgnoreCase(userType)) {
                bothTypeImag.setImageResource(R.drawable.gpc_usertype_both_selected);
                proffessionalTypeImag.setImageResource(R.drawable.gpc_usertype_professional_unselected);
                ownerTypeImag.setImageResource(R.drawable.gpc_usertype_owner_unselected);
                nextBtn.setBackgroundColor(getResources().getColor(R.color.slate));
                nextBtn.setEnabled(true);
            }
        }
    }

    public void goToSignInView(View view) {
        if (mCallback != null) {
            mCallback.goToSignIn(view);
        }
    }

    /**
     * The flags are checked owner first, then both. With all flags false, as before any tile tap,
     * the result is "LicensedProfType".
     */
    public void goToProfessionalInfo(View view) {
        String userType;

        if (isOwnerType) {
            userType = "OwnerType";
        } else if (isBothType) {
            userType= "BothType";
        } else {
            userType = "LicensedProfType";
        }

        if (mCallback != null) {
            mCallback.goToProfessionalInfo(view, userType);
        }
    }
}
