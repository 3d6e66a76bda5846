/*
 * Lets the player rename a tournament team and optionally replace its logo, in a bottom sheet that
 * reuses the team-creation layout with two rows hidden. Team name, ids and logo URL come from the
 * constructor and are mirrored into arguments, so a recreated sheet gets them back in onCreate. On
 * submit, validateTeamName first refreshes the URL-encoded teamName. Then hasNewAvatar chooses
 * either a multipart upload of the picked image or a plain form post through an AsyncTask. Both
 * paths send the same fields to one endpoint, handle its status reply alike and call
 * refreshListener on success.
 */
package com.quaneno.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.roger.catloadinglibrary.CatLoadingView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTeamBottomSheet extends BottomSheetDialogFragment {

    ImageView closeButton;
    CircleImageView teamAvatarView;
    RelativeLayout avatarLayout, accessCodeLayout, playerDetailsLayout;
    LinearLayout submitButton;
    //uploadservice holds an upload's delegate only weakly, so the sheet holds it too
    UploadStatusDelegate uploadDelegate;
    TextView titleView;

    EditText teamNameField;

    SharedPreferences sharedPreferences;
    String token, username;

    /**
     * teamName holds the URL-encoded form that is sent to the server, while teamNameText keeps the
     * raw field text; e.g. typing "Red Fox" stores "Red+Fox" in teamName.
     */
    String teamNameText, teamName, teamId, tournamentId, teamLogoUrl;

    String selectedImagePath;

    /**
     * The two request codes let onRequestPermissionsResult and onActivityResult recognise their
     * own callbacks; selectedImageCount only records how many images the picker returned.
     */
    int selectedImageCount = 0, permissionRequestCode = 10, pickImageRequestCode = 1;

    /**
     * Set by any successful picker result and never cleared, so once an image is picked every
     * later submit goes through the multipart upload instead of the plain post.
     */
    boolean hasNewAvatar = false;

    ExtraOperations extraOperations = new ExtraOperations();

    ActionAlertMessage alertMessage = new ActionAlertMessage();

    private String updateTeamUrl = "https://game-server.example/8x-head-shot/pratiyogita/dal-naam-adyatan.php";

    MyCustomInterface refreshListener;

    /**
     * Expects the team name already URL-encoded, since onCreateView decodes it for display; the
     * listener lives only in its field, so a sheet recreated through the empty constructor has
     * none and the success paths skip the refresh.
     */
    public EditTeamBottomSheet(String teamName, String teamId, String tournamentId, String teamLogoUrl, MyCustomInterface refreshEarningListener) {
        this.teamName = teamName;
        this.teamId = teamId;
        this.tournamentId = tournamentId;
        this.teamLogoUrl = teamLogoUrl;
        this.refreshListener = refreshEarningListener;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("teamName", teamName);
        args.putString("teamId", teamId);
        args.putString("tournamentId", tournamentId);
        args.putString("teamLogoUrl", teamLogoUrl);
        setArguments(args);
    }

    public EditTeamBottomSheet() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than earlier because the overridden setCancelable below reads views
        // from getDialog(), which must already exist at this point.
        setCancelable(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // The current field values act as defaults, so a key missing from the arguments leaves
            // that field unchanged.
            teamName = getArguments().getString("teamName", teamName);
            teamId = getArguments().getString("teamId", teamId);
            tournamentId = getArguments().getString("tournamentId", tournamentId);
            teamLogoUrl = getArguments().getString("teamLogoUrl", teamLogoUrl);
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @SuppressLint("CutPasteId")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        dialog.setContentView(R.layout.create_team_bottomsheet);

        // Once shown, the sheet is forced fully expanded so the whole form is visible instead of
        // only the collapsed peek height.
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_team_bottomsheet, container, false);

        // Session credentials come from the "tempData" preferences; either may be null if never
        // stored, and both request types send them as they are.
        sharedPreferences = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username", null);
        token = sharedPreferences.getString("token", null);

        closeButton = view.findViewById(R.id.closeBtn);
        teamAvatarView = view.findViewById(R.id.teamAvatar);
        avatarLayout = view.findViewById(R.id.avatarRL);
        submitButton = view.findViewById(R.id.submitBtn);
        accessCodeLayout = view.findViewById(R.id.accessCodeRL);
        playerDetailsLayout = view.findViewById(R.id.playerDetailsRL);
        titleView = view.findViewById(R.id.title);
        teamNameField = view.findViewById(R.id.teamName);

        // Rows used only when creating a team are hidden, turning the shared layout into an edit
        // form.
        accessCodeLayout.setVisibility(View.GONE);
        playerDetailsLayout.setVisibility(View.GONE);
        titleView.setText("Edit Team");

        // Loads only when a logo URL was given; the profile drawable shows both while loading and
        // if the load fails.
        if (!teamLogoUrl.isEmpty()) {
            Picasso.get().load(teamLogoUrl).placeholder(R.drawable.profile).error(R.drawable.profile).into(teamAvatarView);
        }
        if (!teamName.isEmpty()) {
            try {
                // Decodes the stored name for editing, e.g. "Red+Fox" shows as "Red Fox";
                // validateTeamName encodes it again on submit.
                teamNameField.setText(URLDecoder.decode(teamName, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        closeButton.setOnClickListener(view1 -> dismiss());

        avatarLayout.setOnClickListener(view1 -> {
            openImagePicker();
        });

        submitButton.setOnClickListener(view12 -> {
            submitButton.startAnimation(extraOperations.buttonClickEffect());
            // validateTeamName has to run first: it rejects an empty name and also rewrites
            // teamName, which both request paths send.
            if (validateTeamName()) {
                if (hasNewAvatar) {
                    uploadTeamWithAvatar();
                } else {
                    new EditTeamRequestWithoutAvatar().execute();
                }

            }

        });

        return view;
    }

    /**
     * With read-storage permission a single-image chooser opens and its result returns to
     * onActivityResult under pickImageRequestCode; without it the permission flow takes over.
     */
    private void openImagePicker() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select image"), pickImageRequestCode);
        } else {
            requestStoragePermission();
        }

    }

    /**
     * Three cases. When a rationale is due, the permission is simply requested again. Otherwise
     * the "permissionPromptAsked" flag separates the first request, which is made and then
     * recorded, from later ones. A later one is treated as a lasting denial and shows the settings
     * dialog instead.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);

            } else {

                boolean permissionStatus = sharedPreferences.getBoolean
                        ("permissionPromptAsked", false);

                if (permissionStatus) {

                    showPermissionSettingsDialog();

                } else {

                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("permissionPromptAsked", true);
                    editor.apply();

                }

            }

        }
    }

    /**
     * Opens this app's system settings page; Cancel dismisses the whole sheet, not just the
     * dialog, so an edit in progress is dropped.
     */
    private void showPermissionSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Storage Permission Needed");
        builder.setMessage("To access and upload the team avatar, we need storage permission. Allow it from the Settings.");
        builder.setPositiveButton("Open Settings", (dialogInterface, i) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            dismiss();
        });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult
            (int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // A grant reopens the picker right away; any denial, including an empty result array from
        // an interrupted request, leads to the settings dialog.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                showPermissionSettingsDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled picks and other request codes skip this block but still reach the super call.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            // Any OK result marks a new avatar. With several ClipData items only the count is
            // recorded; one image, as data or as ClipData, sets the preview and selectedImagePath.
            hasNewAvatar = true;
            if (data.getClipData() != null && data.getClipData().getItemCount() > 1) {
                selectedImageCount = data.getClipData().getItemCount();
            } else {
                selectedImageCount = 1;
                if (selectedImageCount > 0) {
                    // A single pick usually arrives as data.getData(); the ClipData fallback
                    // covers pickers that return one item only in ClipData.
                    Uri imageUri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                    Log.d("ImageURI", imageUri.toString());
                    Bitmap bitmap = null;
                    try {
                        // If the stream cannot be opened, the exception is only logged and bitmap
                        // stays null, and that null is then passed to the resizer and the preview.
                        bitmap = BitmapFactory.decodeStream(
                                getActivity().getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The decoded image is shrunk with a size target of 250000 before being handed
                    // to extraOperations; the preview below still shows the full-size bitmap.
                    Bitmap reduced = ImageResizer.reduceBitmapSize(bitmap, 250000);
                    extraOperations.getBitmapFile(reduced);
                    // selectedImagePath is fixed to reduced_screenshot.jpg in external storage,
                    // not the picked URI, so the upload reads whatever file sits at that path when
                    // submit is pressed.
                    Uri uri = Uri.parse(
                            Environment.getExternalStorageDirectory() +
                                    File.separator + "reduced_screenshot.jpg");
                    teamAvatarView.setImageBitmap(bitmap);
                    selectedImagePath = uri.toString();
                    Log.d("FinalPath", selectedImagePath);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Works on the BottomSheetDialog's own views, the touch_outside overlay and the
        // design_bottom_sheet container, both found through the window's decor view, so the dialog
        // must already exist.
        final Dialog dialog = getDialog();
        View outsideTouch = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        final View bottomSheet = dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);

        if (cancelable) {
            outsideTouch.setOnClickListener(view -> {

                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(true);
        } else {
            // When not cancelable, a tap outside does nothing and the behavior refuses to hide, so
            // the sheet cannot be swiped away and closes only through paths that call dismiss.
            outsideTouch.setOnClickListener(null);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setHideable(false);
        }
    }

    private void uploadTeamWithAvatar() {
        CatLoadingView loadingView = new CatLoadingView();
        loadingView.setCanceledOnTouchOutside(false);
        loadingView.setCancelable(false);
        try {

            // A random UUID gives each upload its own id in the upload service, so repeated
            // submits do not share one.
            String uploadId = UUID.randomUUID().toString();
            // Sends the image as the "teamlogo" file part plus the same fields as the plain post,
            // with up to three retries configured.
            new MultipartUploadRequest(getActivity(), uploadId, updateTeamUrl)
                    .addFileToUpload(selectedImagePath, "teamlogo")
                    .addParameter("username", username)
                    .addParameter("token", token)
                    .addParameter("tournament_id", tournamentId)
                    .addParameter("teamname", teamName)
                    .addParameter("team_id", teamId)
                    .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // An error only hides the loader and shows a toast; the sheet stays
                            // open so the user can submit again.
                            loadingView.dismissAllowingStateLoss();
                            Log.d("UploadStatus", uploadInfo.toString());
                            Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            loadingView.dismissAllowingStateLoss();
                            try {
                                String jsonString = serverResponse.getBodyAsString();
                                JSONObject json = new JSONObject(jsonString);
                                // optString turns a missing key into "", so a reply without a
                                // status falls into the last branch.
                                String status = json.optString("status");
                                String msg = json.optString("msg");
                                // Status "1" closes the sheet, shows the message and a success
                                // alert, and asks the listener to refresh. "2" keeps the sheet
                                // open and shows the message. Any other value, including "",
                                // closes the sheet with the message. A body that is not JSON is
                                // only logged, and the sheet stays open.
                                if (status.equals("1")) {
                                    dismissAllowingStateLoss();
                                    Toast.makeText(getActivity(), msg
                                            , Toast.LENGTH_SHORT).show();
                                    alertMessage
                                            .CAlertDialog(getActivity(), "Updated",
                                                    "success", 3000);
                                    if (refreshListener != null) refreshListener.refreshDetails(true);
                                } else if (status.equals("2")) {
                                    Toast.makeText(getActivity(), msg
                                            , Toast.LENGTH_SHORT).show();
                                } else {
                                    dismissAllowingStateLoss();
                                    Toast.makeText(getActivity(), msg
                                            , Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    })
                    .setMaxRetries(3)
                    .startUpload();
            // The loader is shown only after startUpload returns; if building the request throws,
            // the catch shows a toast and no loader appears.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        } catch (Exception exc) {
            // The upload could not start, e.g. without its image file.
            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class EditTeamRequestWithoutAvatar extends AsyncTask<Void, Void, Void> {
        CatLoadingView loadingView;
        /**
         * status and message start as "", so if the reply cannot be parsed, onPostExecute takes
         * the last branch and closes the sheet with an empty toast.
         */
        String responseJson, status = "", message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            loadingView.setCancelable(false);
            // Made non-cancelable, so the user waits until onPostExecute dismisses it.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; the text that ServiceHandler.getData returns for the
            // update URL and the five fields is parsed here, so onPostExecute only reads status
            // and message.
            ServiceHandler sh = new ServiceHandler();

            HashMap<String, String> nameValuePairs = new HashMap<>();

            nameValuePairs.put("username", username);
            nameValuePairs.put("token", token);
            nameValuePairs.put("tournament_id", tournamentId);
            nameValuePairs.put("teamname", teamName);
            nameValuePairs.put("team_id", teamId);

            responseJson = sh.getData(updateTeamUrl, nameValuePairs);

            try {
                JSONObject json = new JSONObject(responseJson);
                status = json.optString("status");
                message = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            loadingView.dismissAllowingStateLoss();
            // Same three-way handling as the upload's onCompleted, so both paths end the same way
            // for a given status.
            if (status.equals("1")) {
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message
                        , Toast.LENGTH_SHORT).show();
                alertMessage
                        .CAlertDialog(getActivity(), "Updated",
                                "success", 3000);
                if (refreshListener != null) refreshListener.refreshDetails(true);
            } else if (status.equals("2")) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                dismissAllowingStateLoss();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private boolean validateTeamName() {
        // Reads the field and stores its URL-encoded form in teamName even when empty, then
        // reports whether the raw text is non-empty; a whitespace-only name passes, e.g. " "
        // becomes "+".
        teamNameText = teamNameField.getText().toString();
        try {
            teamName = URLEncoder.encode(teamNameText, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (teamNameText.isEmpty()) {
            teamNameField.setError("Enter Valid Team Name.");
            return false;
        } else {
            return true;
        }
    }
}
