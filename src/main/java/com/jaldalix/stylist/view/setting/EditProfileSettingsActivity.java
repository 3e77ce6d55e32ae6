/*
 * Lets the logged-in stylist edit their profile and salon details and save them to the server.
 * onCreate binds the views, attaches phone and postal-code formatters, fills the fields from the
 * stylist held by LoxaBeautyApp, and loads the state list into the spinner. The professions dialog
 * writes checkbox changes straight into the shared professions field, which is later sent with the
 * stylist. updateProfileSettings validates the form and stops at the first failing field. It then
 * updates the stylist and, only if that succeeds, adds or updates the salon, finishing with
 * RESULT_OK.
 */
package com.jaldalix.stylist.view.setting;

import app.util.TextHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.Professions;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.StateService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.LoxaBeautyApp;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;
import java.util.Objects;

/**
 * Screen for editing the stylist's name, phone, license, professions and salon address; the e-mail
 * field is shown but made read-only.
 */
public class EditProfileSettingsActivity extends CustomAppCompatActivity
{
	/**
	 * Full class name, passed to the toolbar fragment in onResume so it can choose its icons for
	 * this screen.
	 */
	public static final String TAG = EditProfileSettingsActivity.class.getName();
	/**
	 * Number of API calls loadStates starts, given to initApiCallsTiming so the matching
	 * decreaseApiCallsCount calls balance it.
	 */
	private final int apiCallsCount = 1;
	public ToolbarFragment toolbarFragment;
	public EditText editProfileSettingsNameET, editProfileSettingsPhoneET, editProfileSettingsCosmetologyNumberET, editProfileSettingsSalonNameET, editProfileSettingsSalonAddressET, editProfileSettingsSalonSuiteAptET, editProfileSettingsSalonCityET, editProfileSettingsUserEmailET, editProfileSettingsSalonZipcodeET, editProfileSettingsSalonPhoneET;
	public Spinner editProfileSettingsSalonStateSP;
	public TextView editProfileSettingsSalonRoleTV;
	/**
	 * Shared between onCreate, the professions dialog and updateProfileSettings; the dialog
	 * mutates this object and the save sends it as the stylist's profession list.
	 */
	public Professions professions;

	/**
	 * Function to get the salon professions selection alert dialog.
	 */
	private AlertDialog getSelectProfessionsAlertDialog(final DialogInterface.OnClickListener okCL)
	{
		// The dialog reads and writes this object, so it must exist even when the stylist had no
		// profession list.
		if (professions == null)
		{
			professions = new Professions();
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_professions, null);

		final AlertDialog.Builder professionsBuilder = new AlertDialog.Builder(this);
		professionsBuilder.setView(view);
		final AlertDialog selectProfessionsAlertDialog = professionsBuilder.create();

		// With cancel disabled, back and outside touches do nothing, so the OK button is the only
		// way to close the dialog.
		selectProfessionsAlertDialog.setCancelable(false);
		Window window = selectProfessionsAlertDialog.getWindow();
		// Clears the window background so only the inflated layout's own background is visible.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		final CheckBox selectProfessionsBarberCB = view.findViewById(R.id.selectProfessionsBarberCB);
		// The checked state is set before the listener is attached, so this initial setChecked
		// does not write back into professions.
		selectProfessionsBarberCB.setChecked(professions.getBarber());
		selectProfessionsBarberCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				professions.setBarber(isChecked);
			}
		});

		LinearLayout selectProfessionsBarberLL = view.findViewById(R.id.selectProfessionsBarberLL);
		// Tapping the whole row toggles the checkbox, which fires the checkbox listener above, so
		// professions is updated through one path only.
		selectProfessionsBarberLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = !selectProfessionsBarberCB.isChecked();
				selectProfessionsBarberCB.setChecked(checked);
			}
		});

		final CheckBox selectProfessionsNailTechCB = view.findViewById(R.id.selectProfessionsNailTechCB);
		selectProfessionsNailTechCB.setChecked(professions.getNailTech());
		selectProfessionsNailTechCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				professions.setNailTech(isChecked);
			}
		});

		LinearLayout selectProfessionsNailTechLL = view.findViewById(R.id.selectProfessionsNailTechLL);
		selectProfessionsNailTechLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = !selectProfessionsNailTechCB.isChecked();
				selectProfessionsNailTechCB.setChecked(checked);
			}
		});

		final CheckBox selectProfessionsEstheticianCB = view.findViewById(R.id.selectProfessionsEstheticianCB);
		selectProfessionsEstheticianCB.setChecked(professions.getEsthetician());
		selectProfessionsEstheticianCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				professions.setEsthetician(isChecked);
			}
		});

		LinearLayout selectProfessionsEstheticianLL = view.findViewById(R.id.selectProfessionsEstheticianLL);
		selectProfessionsEstheticianLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = !selectProfessionsEstheticianCB.isChecked();
				selectProfessionsEstheticianCB.setChecked(checked);
			}
		});

		final CheckBox selectProfessionsCosmetologistCB = view.findViewById(R.id.selectProfessionsCosmetologistCB);
		selectProfessionsCosmetologistCB.setChecked(professions.getCosmetologist());
		selectProfessionsCosmetologistCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				professions.setCosmetologist(isChecked);
			}
		});

		LinearLayout selectProfessionsCosmetologistLL = view.findViewById(R.id.selectProfessionsCosmetologistLL);
		selectProfessionsCosmetologistLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = !selectProfessionsCosmetologistCB.isChecked();
				selectProfessionsCosmetologistCB.setChecked(checked);
			}
		});

		final CheckBox selectProfessionsMassageTherapistCB = view.findViewById(R.id.selectProfessionsMassageTherapistCB);
		selectProfessionsMassageTherapistCB.setChecked(professions.getMassageTherapist());
		selectProfessionsMassageTherapistCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				professions.setMassageTherapist(isChecked);
			}
		});

		LinearLayout selectProfessionsMassageTherapistLL = view.findViewById(R.id.selectProfessionsMassageTherapistLL);
		selectProfessionsMassageTherapistLL.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean checked = !selectProfessionsMassageTherapistCB.isChecked();
				selectProfessionsMassageTherapistCB.setChecked(checked);
			}
		});

		TextView selectProfessionsOkTV = view.findViewById(R.id.selectProfessionsOkTV);
		selectProfessionsOkTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is not dismissed here; the caller's listener receives the dialog with
				// which set to 0 and must dismiss it.
				okCL.onClick(selectProfessionsAlertDialog, 0);
			}
		});

		// Returned unshown; the caller must call show().
		return selectProfessionsAlertDialog;
	}

	private void loadStates(final String salonStateCode)
	{
		// Registers one pending call before the request starts; both callbacks below call
		// decreaseApiCallsCount exactly once.
		initApiCallsTiming(apiCallsCount);
		final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
		loadingDialog.show();
		StateService.getInstance().getListWithLabel(new Response<List<State>>()
		{
			@Override
			public void onError(String message)
			{
				loadingDialog.dismiss();
				// An "Unauthorized" error sends the user to the pre-sign-in screen instead of
				// showing a message.
				if (message.equals("Unauthorized"))
				{
					goToPreSignInActivity(EditProfileSettingsActivity.this);
				}
				else
				{
					LoxaBeautyDialogUtils.showCustomDialog(EditProfileSettingsActivity.this, message);
				}
				decreaseApiCallsCount();
			}

			@Override
			public void onSuccess(List<State> states)
			{
				loadingDialog.dismiss();
				// This cast relies on onCreate having installed an ArrayAdapter<State> before
				// loadStates runs.
				ArrayAdapter<State> stateArrayAdapter = (ArrayAdapter<State>) editProfileSettingsSalonStateSP.getAdapter();
				stateArrayAdapter.addAll(states);
				// With no stored state code, the spinner keeps its default selection, which is the
				// first loaded state.
				if (salonStateCode != null)
				{
					editProfileSettingsSalonStateSP.setSelection(StateService.getInstance().getPosition(salonStateCode, states));
				}
				decreaseApiCallsCount();
			}
		});
	}

	private void successfulEditing()
	{
		// Tells the calling activity that the edit was saved before closing.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void attachBaseContext(Context newBase)
	{
		// Wraps the context so the ViewPump library can intercept view inflation for this
		// activity.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	public void goBack(View view)
	{
		// The View parameter matches the signature Android requires for click handlers declared in
		// layout XML.
		this.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile_settings);
		//Initializing layout elements
		editProfileSettingsNameET = findViewById(R.id.editProfileSettingsNameET);
		editProfileSettingsPhoneET = findViewById(R.id.editProfileSettingsPhoneET);
		// Formats the number as it is typed; updateProfileSettings strips the added punctuation
		// again before validating.
		editProfileSettingsPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editProfileSettingsSalonNameET = findViewById(R.id.editProfileSettingsSalonNameET);
		editProfileSettingsSalonAddressET = findViewById(R.id.editProfileSettingsSalonAddressET);
		editProfileSettingsSalonSuiteAptET = findViewById(R.id.editProfileSettingsSalonSuiteAptET);
		editProfileSettingsSalonCityET = findViewById(R.id.editProfileSettingsSalonCityET);
		editProfileSettingsUserEmailET = findViewById(R.id.editProfileSettingsUserEmailET);
		editProfileSettingsSalonStateSP = findViewById(R.id.editProfileSettingsSalonStateSP);
		// The adapter starts empty and is filled asynchronously by loadStates.
		ArrayAdapter<State> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		editProfileSettingsSalonStateSP.setAdapter(spinnerAdapter);

		editProfileSettingsSalonZipcodeET = findViewById(R.id.editProfileSettingsSalonZipcodeET);
		// Reformats the postal code after each edit; setText inside afterTextChanged re-enters
		// this watcher, and the repeat pass changes nothing because the separator is then already
		// in place.
		editProfileSettingsSalonZipcodeET.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable postalCode)
			{
				if (LoxaBeautyApp.getInstance().isCanadaFlavor())
				{
					// Example: typing "A1B2" gives length 4 with '2' at index 3, so spaces are
					// removed and one is inserted, giving "A1B 2".
					if (editProfileSettingsSalonZipcodeET.getText().length() >= 4 && editProfileSettingsSalonZipcodeET.getText().charAt(3) != ' ')
					{
						// Remove space, set space at 4th position and reset the text
						String currentText = editProfileSettingsSalonZipcodeET.getText().toString().replaceAll("\\s+", "");
						// If the text with spaces removed is shorter than 3 characters,
						// substring(0, 3) throws.
						String newText = currentText.substring(0, 3) + " " + currentText.substring(3);
						editProfileSettingsSalonZipcodeET.setText(newText);
						editProfileSettingsSalonZipcodeET.setSelection(Objects.requireNonNull(editProfileSettingsSalonZipcodeET.getText()).length());
					} else if (editProfileSettingsSalonZipcodeET.getText().length() <= 4 && editProfileSettingsSalonZipcodeET.getText().toString().contains(" "))
					{
						// Example: deleting back to "A1B " leaves length 4 with a space at index
						// 3, so it is trimmed to "A1B".
						editProfileSettingsSalonZipcodeET.setText(editProfileSettingsSalonZipcodeET.getText().toString().trim()); // drop a leftover leading or trailing space
						editProfileSettingsSalonZipcodeET.setSelection(Objects.requireNonNull(editProfileSettingsSalonZipcodeET.getText()).length());
					} else {
						// Keeps the cursor at the end even when no reformatting happens.
						editProfileSettingsSalonZipcodeET.setSelection(Objects.requireNonNull(editProfileSettingsSalonZipcodeET.getText()).length());
					}
				}
				else
				{
					// Example: typing "123456" has '6' at index 5, so a hyphen is inserted, giving
					// "12345-6"; on the re-entered pass index 5 is '-', so nothing changes.
					if (editProfileSettingsSalonZipcodeET.getText().length() >= 6 && editProfileSettingsSalonZipcodeET.getText().charAt(5) != '-')
					{
						// Remove spaces, insert a hyphen after the 5th character and reset the text
						String currentText = editProfileSettingsSalonZipcodeET.getText().toString().replaceAll("\\s+", "");
						String newText = currentText.substring(0, 5) + "-" + currentText.substring(5);
						editProfileSettingsSalonZipcodeET.setText(newText);
						editProfileSettingsSalonZipcodeET.setSelection(Objects.requireNonNull(editProfileSettingsSalonZipcodeET.getText()).length());
					}
				}
			}
		});
		// The cap is 7 characters when isCanadaFlavor() is true (3, a space, 3) and 10 otherwise
		// (5, a hyphen, 4).
		InputFilter[] filters = new InputFilter[1];
		if (LoxaBeautyApp.getInstance().isCanadaFlavor())
		{
			editProfileSettingsSalonZipcodeET.setHint(R.string.zipcode_canada);
			editProfileSettingsSalonZipcodeET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			filters[0] = new InputFilter.LengthFilter(7);
		}
		else
		{
			editProfileSettingsSalonZipcodeET.setHint(R.string.zipcode);
			filters[0] = new InputFilter.LengthFilter(10);
		}
		editProfileSettingsSalonZipcodeET.setFilters(filters);
		editProfileSettingsSalonPhoneET = findViewById(R.id.editProfileSettingsSalonPhoneET);
		editProfileSettingsSalonPhoneET.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		editProfileSettingsCosmetologyNumberET = findViewById(R.id.editProfileSettingsCosmetologyNumberET);
		editProfileSettingsSalonRoleTV = findViewById(R.id.editProfileSettingsSalonRoleTV);
		editProfileSettingsSalonRoleTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getSelectProfessionsAlertDialog(new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Shows the updated selection; professions was already changed by the
						// checkbox listeners, so this only refreshes the label.
						editProfileSettingsSalonRoleTV.setText(professions.getProfessions());
						dialog.dismiss();
					}
				}).show();
			}
		});
		// Looked up here and used in onResume, which would fail if the fragment were absent from
		// the layout.
		toolbarFragment = (ToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.profileSettingsToolbarFragment);

		// Without a logged-in stylist no fields are filled and loadStates is never called, so the
		// state spinner stays empty and saving stops at the state check.
		Stylist loggedInStylist = LoxaBeautyApp.getInstance().getLoggedInStylist();

		if (loggedInStylist != null)
		{
			Salon salon = loggedInStylist.getSalon();
			professions = loggedInStylist.getProfessionList();
			editProfileSettingsNameET.setText(loggedInStylist.getFullName());
			editProfileSettingsPhoneET.setText(loggedInStylist.getPhoneNumber());
			editProfileSettingsCosmetologyNumberET.setText(loggedInStylist.getLicense());
			editProfileSettingsUserEmailET.setText(loggedInStylist.getEmail());
			// Removing the key listener makes the e-mail field read-only.
			editProfileSettingsUserEmailET.setKeyListener(null);
			if (professions != null)
			{
				editProfileSettingsSalonRoleTV.setText(professions.getProfessions());
			}
			if (salon != null)
			{
				editProfileSettingsSalonNameET.setText(salon.getName());
				editProfileSettingsSalonAddressET.setText(salon.getAddress1());
				editProfileSettingsSalonSuiteAptET.setText(salon.getAddress2());
				editProfileSettingsSalonCityET.setText(salon.getCity());
				// Starts the state request with the stored code so the spinner can select it once
				// the list arrives.
				loadStates(salon.getState());
				// The zip watcher is already attached, so the stored value is reformatted as it is
				// set.
				editProfileSettingsSalonZipcodeET.setText(salon.getZip());
				editProfileSettingsSalonPhoneET.setText(salon.getPhone());
			}
			else
			{
				// A stylist without a salon still needs the state list to create one.
				loadStates(null);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes the toolbar each time the screen returns to the foreground.
		toolbarFragment.updateToolbarIcons(TAG);
	}

	/**
	 * Function to update user profile settings
	 *
	 * @param view View
	 */
	public void updateProfileSettings(View view)
	{
		// Validation checks name, phone, state, postal code and salon phone in that order; each
		// failure shows a dialog and returns before any network call.
		Stylist editStylist = new Stylist();

		//Get the fullName to be edited
		String fullName = editProfileSettingsNameET.getText().toString().trim().replaceAll("\\s+", " ");

		//Segregate first and last name from the full name
		int positionSpace = fullName.lastIndexOf(" ");
		// Example: "Mary  Ann   Smith" collapses to "Mary Ann Smith"; the last space is at index
		// 8, so the first name is "Mary Ann" and the last name is "Smith". A single word such as
		// "Cher" has no space and is rejected.
		if (positionSpace != -1)
		{
			editStylist.setFirstName(fullName.substring(0, positionSpace));
			editStylist.setLastName(fullName.substring(positionSpace + 1, fullName.length()));

			//Get the editStylist's edited phone number
			String phoneNo = editProfileSettingsPhoneET.getText().toString().trim().replaceAll("[(/)\\-N,.*;#+ ]", "");
			//Check whether the typed phoneNo is having valid length or not
			if (phoneNo.isEmpty() || phoneNo.length() == 10)
			{
				// The regex removes ( / ) - N , . * ; # + and spaces: "(555) 123-4567" becomes
				// "5551234567" and is accepted, while "+1 555 123 4567" becomes "15551234567", 11
				// digits, and is rejected. An empty phone is accepted.
				editStylist.setPhoneNumber(phoneNo);
			}
			else
			{
				LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_length);
				return;
			}

			// The license is sent as typed apart from trimming, with no validation.
			editStylist.setLicense(editProfileSettingsCosmetologyNumberET.getText().toString().trim());
			//Set edited salon Information details
			final Salon salon = new Salon();
			salon.setName(editProfileSettingsSalonNameET.getText().toString().trim().replaceAll("\\s+", " "));
			salon.setAddress1(editProfileSettingsSalonAddressET.getText().toString().trim().replaceAll("\\s+", " "));
			salon.setAddress2(editProfileSettingsSalonSuiteAptET.getText().toString().trim().replaceAll("\\s+", " "));
			salon.setCity(editProfileSettingsSalonCityET.getText().toString().trim().replaceAll("\\s+", " "));
			int stateValidationErrorResId;
			int zipLength;
			int lengthValidationErrorResId;
			// zipLength is a minimum: the check below compares it with the length of the text from
			// TextHelper.getTrimmedText, including any space or hyphen.
			if (LoxaBeautyApp.getInstance().isCanadaFlavor())
			{
				stateValidationErrorResId = R.string.select_a_state_canada;
				zipLength = 6;
				lengthValidationErrorResId = R.string.zipcode_number_length_canada;
			}
			else
			{
				stateValidationErrorResId = R.string.select_a_state;
				zipLength = 5;
				lengthValidationErrorResId = R.string.zipcode_number_length;
			}
			String regionCode = "";
			// An empty spinner or a state whose region code is empty both count as no state
			// chosen.
			State selectedState = (State) editProfileSettingsSalonStateSP.getSelectedItem();
			if (selectedState != null)
			{
				regionCode = selectedState.getRegionCode();
			}
			if (TextUtils.isEmpty(regionCode))
			{
				LoxaBeautyDialogUtils.showCustomDialog(this, stateValidationErrorResId);
				return;
			}
			else
			{
				salon.setState(regionCode);
			}
			String postalCode = TextHelper.getTrimmedText(editProfileSettingsSalonZipcodeET);
			// Example: with zipLength 5, "1234" is rejected while "12345" and "12345-6789" pass;
			// with zipLength 6, "A1B 2C" passes. An empty code is accepted.
			if (postalCode.isEmpty() || (postalCode.length() >= zipLength))
			{
				salon.setZip(postalCode);
			}
			else
			{
				LoxaBeautyDialogUtils.showCustomDialog(this, lengthValidationErrorResId);
				return;
			}

			//Get the salon's edited phone number
			String salonPhoneNo = editProfileSettingsSalonPhoneET.getText().toString().trim().replaceAll("[(/)\\-N,.*;#+ ]", "");
			//Check whether the typed phoneNo is having valid length or not
			if (salonPhoneNo.isEmpty() || salonPhoneNo.length() == 10)
			{
				// The salon phone follows the same rule as the stylist phone: empty, or exactly 10
				// characters after stripping.
				salon.setPhone(salonPhoneNo);
			}
			else
			{
				LoxaBeautyDialogUtils.showCustomDialog(this, R.string.phone_number_length);
				return;
			}
			// May be null if the stylist had none and the dialog was never opened.
			editStylist.setProfessionList(professions);

			final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(this, false);
			loadingDialog.show();
			// The salon call is made only after the stylist update succeeds, so a salon failure
			// leaves the stylist changes already saved.
			StylistService.getInstance().update(editStylist, new SimpleResponse()
			{
				@Override
				public void onSuccess()
				{
					final Salon loggedInStylistSalon;
					// The salon is read from the stored stylist at the time of the callback, which
					// decides between creating a salon and updating the existing one by its id.
					if (LoxaBeautyApp.getInstance().getLoggedInStylist() != null)
					{
						loggedInStylistSalon = LoxaBeautyApp.getInstance().getLoggedInStylist().getSalon();
					}
					else
					{
						loggedInStylistSalon = null;
					}
					if (loggedInStylistSalon == null)
					{
						//Calling Salon service
						SalonService.getInstance().add(salon, new SimpleResponse()
						{
							@Override
							public void onError(String message)
							{
								loadingDialog.dismiss();
								// Every terminal callback dismisses the loading dialog first, then
								// routes "Unauthorized" to sign-in or shows the message.
								if (message.equals("Unauthorized"))
								{
									goToPreSignInActivity(EditProfileSettingsActivity.this);
								}
								else
								{
									LoxaBeautyDialogUtils.showCustomDialog(EditProfileSettingsActivity.this, message);
								}
							}


							@Override
							public void onSuccess()
							{
								loadingDialog.dismiss();
								// Only a successful salon call closes the screen with RESULT_OK.
								successfulEditing();
							}
						});
					}
					else
					{
						SalonService.getInstance().update(loggedInStylistSalon.getSalonId(), salon, new SimpleResponse()
						{
							@Override
							public void onError(String message)
							{
								loadingDialog.dismiss();
								if (message.equals("Unauthorized"))
								{
									goToPreSignInActivity(EditProfileSettingsActivity.this);
								}
								else
								{
									LoxaBeautyDialogUtils.showCustomDialog(EditProfileSettingsActivity.this, message);
								}
							}

							@Override
							public void onSuccess()
							{
								loadingDialog.dismiss();
								successfulEditing();
							}
						});
					}
				}

				@Override
				public void onError(String message)
				{
					loadingDialog.dismiss();
					// A failed stylist update stops the chain, so no salon request is sent.
					if (message.equals("Unauthorized"))
					{
						goToPreSignInActivity(EditProfileSettingsActivity.this);
					}
					else
					{
						LoxaBeautyDialogUtils.showCustomDialog(EditProfileSettingsActivity.this, message);
					}
				}
			});
		}
		else
		{
			// Reached when the collapsed name has no space, including when it is empty.
			LoxaBeautyDialogUtils.showCustomDialog(this, R.string.please_fill_in_your_full_name);
		}
	}
}
