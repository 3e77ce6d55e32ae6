/*
 * Renders one page of the media gallery: a single client or appointment media item with its
 * position label and image, and a delete icon. The factories store the item and context in the
 * fragment arguments, and onCreateView reads them back to pick the layout and the delete flow by
 * the item's runtime type. Both delete methods confirm with a dialog, show a loading dialog while
 * the service runs, and then go back to the client or appointment details screen. An
 * "Unauthorized" error sends the user to pre-sign-in, and any other error text is shown in a
 * dialog.
 */
package com.jaldalix.stylist.view.gallery;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.object.Appointment;
import com.jaldalix.sdk.object.AppointmentMedia;
import com.jaldalix.sdk.object.ClientMedia;
import com.jaldalix.sdk.service.implementation.AppointmentService;
import com.jaldalix.sdk.service.implementation.ClientService;
import com.jaldalix.stylist.LoxaBeautyDateUtils;
import com.jaldalix.stylist.LoxaBeautyDialogUtils;
import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.ImageService;
import com.jaldalix.stylist.view.appointment.AppointmentDetailsActivity;
import com.jaldalix.stylist.view.client.ClientDetailsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;

import java.io.Serializable;

public class GalleryFragment extends Fragment {

    public static final String TAG = GalleryFragment.class.getName();

    // region Methods

    public static GalleryFragment newInstance(Integer appointmentId, Integer visualizationOption, Serializable serializable, String currentPosition) {
        GalleryFragment galleryFragment = new GalleryFragment();

        Bundle data = new Bundle();
        data.putInt("appointment", appointmentId);
        data.putInt("scheduleVisualizationOption", visualizationOption);
        data.putSerializable("medium", serializable);
        data.putString("currentPosition", currentPosition);
        galleryFragment.setArguments(data);

        return galleryFragment;
    }

    /**
     * For client media. No appointment keys are stored, so onCreateView reads 0 for both of them.
     */
    public static GalleryFragment newInstance(Serializable serializable, String currentPosition) {
        GalleryFragment galleryFragment = new GalleryFragment();

        Bundle data = new Bundle();
        data.putSerializable("medium", serializable);
        data.putString("currentPosition", currentPosition);
        galleryFragment.setArguments(data);

        return galleryFragment;
    }

    /**
     * Deletes a client's media item only after the user confirms.
     */
    public void deleteClientMedia(final ClientMedia clientMedia) {
        LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.are_you_sure_you_want_to_delete_this_photo, R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
                loadingDialog.show();
                // The loading dialog must be dismissed in both callbacks, since it was created as
                // non-cancellable with false.
                ClientService.getInstance().removeMediaClient(clientMedia.getClientId(), clientMedia.getId(), new Response<String>() {
                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.dismiss();
                        // Returns to the client details screen, clearing screens above an existing
                        // instance, and passes the client id under "client".
                        Intent goToClientDetails = new Intent(getContext(), ClientDetailsActivity.class);
                        goToClientDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        goToClientDetails.putExtra("client", clientMedia.getClientId());
                        startActivity(goToClientDetails);
                    }

                    @Override
                    public void onError(String error) {
                        loadingDialog.dismiss();
                        if (error.equals("Unauthorized")) {
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), error);
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Deletes appointment media, then reloads the appointment so that the details screen receives
     * a fresh copy.
     */
    public void deleteApptMedia(final Integer apptId, final Integer visualizationOption, final Integer mediaId) {
        LoxaBeautyDialogUtils.showCustomDialog(getContext(), R.string.are_you_sure_you_want_to_delete_this_photo, R.string.yes, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final Dialog loadingDialog = LoxaBeautyDialogUtils.getLoadingDialog(getContext(), false);
                loadingDialog.show();
                AppointmentService.getInstance().removeMedia(apptId, mediaId, new Response<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The loading dialog stays open across both calls and is dismissed only
                        // when the reload finishes or either call fails.
                        AppointmentService.getInstance().load(apptId, new Response<Appointment>() {
                            @Override
                            public void onSuccess(Appointment response) {
                                loadingDialog.dismiss();
                                Intent goToAppointmentDetails = new Intent(getContext(), AppointmentDetailsActivity.class);
                                goToAppointmentDetails.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Passed through CustomAppCompatActivity.setData rather than as
                                // plain extras. "comesFrom" tells the details screen the user came
                                // from the gallery.
                                Bundle data = new Bundle();
                                data.putString("comesFrom", GalleryFragment.TAG);
                                data.putInt("scheduleVisualizationOption", visualizationOption);
                                data.putParcelable("appointment", response);
                                CustomAppCompatActivity activity = (CustomAppCompatActivity) getActivity();
                                CustomAppCompatActivity.setData(goToAppointmentDetails, data);
                                startActivity(goToAppointmentDetails);
                            }

                            @Override
                            public void onError(String error) {
                                loadingDialog.dismiss();
                                if (error.equals("Unauthorized")) {
                                    CustomAppCompatActivity.goToPreSignInActivity(getContext());
                                } else {
                                    LoxaBeautyDialogUtils.showCustomDialog(getContext(), error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        loadingDialog.dismiss();
                        if (error.equals("Unauthorized")) {
                            CustomAppCompatActivity.goToPreSignInActivity(getContext());
                        } else {
                            LoxaBeautyDialogUtils.showCustomDialog(getContext(), error);
                        }
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
    }

    // endregion

    // region Overrides

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        // Arguments come from one of the newInstance factories. With the client-media factory,
        // both ints read as 0.
        Bundle data = this.getArguments();
        final Integer appointmentId = data.getInt("appointment");
        final Integer visualizationOption = data.getInt("scheduleVisualizationOption");
        Serializable serializable = data.getSerializable("medium");
        String currentPosition = data.getString("currentPosition");

        // With no medium, the bare layout is returned with no text, image or delete action set.
        if (serializable == null) {
            return view;
        }

        TextView mediaTV = (TextView) view.findViewById(R.id.galleryMediaTV);
        TextView dateTV = (TextView) view.findViewById(R.id.galleryDateTV);
        ImageView deleteIV = (ImageView) view.findViewById(R.id.galleryDeleteIV);
        ImageView galleryIV = (ImageView) view.findViewById(R.id.galleryIV);

        View.OnClickListener listener = null;
        String mediumUrl = null;
        mediaTV.setText(currentPosition);
        if (serializable instanceof ClientMedia) {
            final ClientMedia clientMedia = (ClientMedia) serializable;
            // Shows the update time when it is present, and otherwise the creation time.
            dateTV.setText(LoxaBeautyDateUtils.getClientMediaStringifiedDate((clientMedia.getUpdatedAt() != null) ? clientMedia.getUpdatedAt() : clientMedia.getCreatedAt()));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteClientMedia(clientMedia);
                }
            };
            mediumUrl = clientMedia.getMediaRelativeUrl();
        } else if (serializable instanceof AppointmentMedia) {
            final AppointmentMedia appointmentMedia = (AppointmentMedia) serializable;
            // Appointment media carries no date on this page, so the date line is hidden.
            dateTV.setVisibility(View.GONE);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the appointment id and option read from the arguments, not values from
                    // the media item.
                    deleteApptMedia(appointmentId, visualizationOption, appointmentMedia.getMediaId());
                }
            };
            mediumUrl = appointmentMedia.getMediaUrl();
        }

        // If the medium is neither type, listener and mediumUrl stay null, so the delete icon has
        // no action.
        deleteIV.setOnClickListener(listener);

        ImageService.getInstance().showImageFromUrlFitCentered(mediumUrl, galleryIV);

        return view;
    }

    // endregion
}
