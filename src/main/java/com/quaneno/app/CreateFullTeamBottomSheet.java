package com.quaneno.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet form that registers a four-player team in steps: team name, avatar and optional
 * access code first, then one player per step, then a multipart upload. currentStep (0 to 4)
 * drives which fields are checked and shown next.
 */
public class CreateFullTeamBottomSheet extends BottomSheetDialogFragment {

    //Buttons and image views and text views and icons
    ImageView closeButton;
    CircleImageView teamAvatarView;
    LinearLayout submitButton;
    //uploadservice holds an upload's delegate only weakly, so the sheet holds it too
    UploadStatusDelegate uploadDelegate;
    TextView submitButtonText, avatarErrorText, accessCodeHelpText;
    //All layouts here
    RelativeLayout avatarLayout, accessCodeLayout;
    RelativeLayout playerDetailsLayout, playerDetailsLayout2, playerDetailsLayout3, playerDetailsLayout4;
    //All EditText here
    EditText teamNameInput, accessCodeInput;
    EditText ignInput, ignInput2, ignInput3, ignInput4;
    EditText characterIdInput, characterIdInput2, characterIdInput3, characterIdInput4;

    //Shared Preferences
    SharedPreferences sharedPrefs;

    //Strings
    String savedUsername, authToken;
    String ignValue, ignValue2, ignValue3, ignValue4;
    String characterIdValue, characterIdValue2, characterIdValue3, characterIdValue4;
    String teamNameValue, encodedTeamName;
    String teamCode;

    //Integers
    int currentStep = 0;
    private String uploadUrl = "https://tournament-host.example/8x-head-shot/pratiyogita/dal.php";
    int selectedImageCount = 0;
    /**
     * Request codes keep the permission callback apart from the image pick result.
     */
    int permissionRequestCode = 10;
    int imagePickRequestCode = 1;

    boolean imageSelected = false;
    //Strings
    String imagePath = "";
    String accessCodeRequired = "no";
    String accessCodeValue = "";
    String skipTeamDetails = "no";

    ExtraOperations animations = new ExtraOperations();//defining the animations class
    ActionAlertMessage alertHelper = new ActionAlertMessage();//for displaying alert messages
    String tournamentId;
    MyCustomInterface refreshListener;

    /**
     * The two flags are compared with equals("yes"), so any other value acts as "no". A null flag
     * throws in onCreateView.
     */
    public CreateFullTeamBottomSheet(String tournamentId, String accessCodeRequired, String skipTeamDetails, MyCustomInterface refreshListener){
        this.tournamentId = tournamentId;
        this.accessCodeRequired = accessCodeRequired;
        this.skipTeamDetails = skipTeamDetails;
        this.refreshListener = refreshListener;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("tournamentId", tournamentId);
        args.putString("accessCodeRequired", accessCodeRequired);
        args.putString("skipTeamDetails", skipTeamDetails);
        setArguments(args);
    }

    public CreateFullTeamBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            tournamentId = getArguments().getString("tournamentId", tournamentId);
            accessCodeRequired = getArguments().getString("accessCodeRequired", accessCodeRequired);
            skipTeamDetails = getArguments().getString("skipTeamDetails", skipTeamDetails);
        }
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // setCancelable is overridden below to reach into the dialog window. It is called here
        // rather than in onCreate because getDialog() only returns the dialog once it has been
        // created, and the override does not check for null.
        super.onActivityCreated(savedInstanceState);
        //Don't allow the bottom sheet to be hidden
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view fields below are looked up in this inflated layout.
        View dialog = inflater.inflate(R.layout.create_team_bottomsheet, container, false);
        //Buttons & Imageviews & textviews here
        closeButton = dialog.findViewById(R.id.closeBtn);
        teamAvatarView = dialog.findViewById(R.id.teamAvatar);
        avatarLayout = dialog.findViewById(R.id.avatarRL);
        submitButton = dialog.findViewById(R.id.submitBtn);
        submitButtonText = dialog.findViewById(R.id.submitBtnText);
        accessCodeLayout = dialog.findViewById(R.id.accessCodeRL);
        accessCodeInput = dialog.findViewById(R.id.accessCode);
        teamNameInput = dialog.findViewById(R.id.teamName);
        avatarErrorText = dialog.findViewById(R.id.avatarErrorText);
        accessCodeHelpText = dialog.findViewById(R.id.whatsAccessCode);
        //Player detail layouts
        playerDetailsLayout = dialog.findViewById(R.id.playerDetailsRL);
        playerDetailsLayout2 = dialog.findViewById(R.id.playerDetailsRL2);
        playerDetailsLayout3 = dialog.findViewById(R.id.playerDetailsRL3);
        playerDetailsLayout4 = dialog.findViewById(R.id.playerDetailsRL4);
        //Edittext here
        ignInput = dialog.findViewById(R.id.ign);
        ignInput2 = dialog.findViewById(R.id.ign2);
        ignInput3 = dialog.findViewById(R.id.ign3);
        ignInput4 = dialog.findViewById(R.id.ign4);
        characterIdInput = dialog.findViewById(R.id.characterID);
        characterIdInput2 = dialog.findViewById(R.id.characterID2);
        characterIdInput3 = dialog.findViewById(R.id.characterID3);
        characterIdInput4 = dialog.findViewById(R.id.characterID4);

        //Initializing Shared Prefs
        sharedPrefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        savedUsername = sharedPrefs.getString("username", null);
        authToken = sharedPrefs.getString("token", null);

        //Initialize variables based on condition
        if(accessCodeRequired.equals("yes")){
            accessCodeLayout.setVisibility(View.VISIBLE);
        }else {
            accessCodeLayout.setVisibility(View.GONE);
        }


        //Hide the remaining player detail layouts
        playerDetailsLayout2.setVisibility(View.GONE);
        playerDetailsLayout3.setVisibility(View.GONE);
        playerDetailsLayout4.setVisibility(View.GONE);

        //If we need to skip collecting more team details
        if(skipTeamDetails.equals("yes")){
            playerDetailsLayout.setVisibility(View.GONE);
            submitButtonText.setText("NEXT");
        }



        //Trigger functions
        accessCodeHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //For displaying an informative alert message
                alertHelper.showInfoPrompt(getActivity(), "Access Code", getString(R.string.access_code_info));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();//Dismiss the registration form
            }
        });


        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchImagePicker();
            }
        });

        //When next button is clicked
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click runs the animation and advances at most one step.
                submitButton.startAnimation(animations.buttonClickEffect());
                advanceStep();


            }
        });






        return dialog;
    }


    //When dialog is shown
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        /**the code is part of a method called onCreateDialog, and it's responsible for creating and configuring a bottom sheet dialog. Here's a breakdown of what each part of the code does :
         * BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
         * This line creates a new BottomSheetDialog object and assigns it to the variable dialog. The BottomSheetDialog is a dialog that slides up from the bottom of the screen,
         * and in this case, it uses a custom theme
         * dialog.setContentView(R.layout.create_team_bottomsheet);
         * This line sets the content view of the dialog to be the layout specified by R.layout.create_team_bottomsheet.
         * This is the XML layout file that defines the UI for the bottom sheet dialog.*/
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        dialog.setContentView(R.layout.create_team_bottomsheet);

        /**dialog.setOnShowListener(new DialogInterface.OnShowListener() { ... });
         * This line sets an OnShowListener for the dialog. The listener is a callback that will be triggered when the dialog is shown.
         * It is used to specify specific actions or configurations that need to be executed when the dialog becomes visible.
         * public void onShow(DialogInterface dialog) { ... }
         * This is the implementation of the onShow method from the OnShowListener interface.
         * It will be called when the dialog is shown.
         * The code inside this method will be executed when the dialog is displayed.
         * BottomSheetDialog d = (BottomSheetDialog) dialog;
         *
         * Inside the onShow method, this line casts the DialogInterface object passed as a parameter to a BottomSheetDialog object.
         * This is necessary to access specific methods or properties of the bottom sheet dialog.
         * FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
         *
         * This line uses d.findViewById() to obtain a reference to the FrameLayout with the ID R.id.design_bottom_sheet.
         * This is a common ID used for the bottom sheet layout in Material Design components. It is assigned to the variable bottomSheet.
         * BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
         *
         * This line sets the state of the
         * bottom sheet behavior to BottomSheetBehavior.STATE_EXPANDED.
         * The BottomSheetBehavior is responsible for controlling the behavior and state of the bottom sheet.
         * Setting the state to expanded ensures that the bottom sheet is fully expanded when shown.
         * return dialog;
         *
         * Finally, this line returns the configured dialog object, which will be used as the dialog displayed to the user.
         * Overall, the code is creating a bottom sheet dialog with a custom theme and layout,
         * and configuring it to be fully expanded when shown to the user.*/
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The cast holds because onCreateDialog always returns a BottomSheetDialog.
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                // Expanding on show keeps the tall form from opening partly collapsed at the peek
                // height.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });



        return dialog;
    }

    //Whether to allow bottomsheet to be hidden
    @Override
    public void setCancelable(final boolean cancelable) {
        // This needs a created dialog with a window. Calling it earlier throws a
        // NullPointerException.
        final Dialog dialog = this.getDialog();
        View touchOutside = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        final View bottomSheet = dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);
        if (cancelable) {
            touchOutside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The isShowing check stops cancel() from running on a dialog that has already
                    // been dismissed.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            });
            BottomSheetBehavior.from(bottomSheet).setHideable(true); //Allow swipe down to hide
        } else {
            // disable click on outside area of the dialog
            touchOutside.setOnClickListener(null);
            BottomSheetBehavior.from(bottomSheet).setHideable(false); //Prevent users from closing the bottom sheet by swiping down
        }
    }


    //Validate our team form to check for potential issues and irregularities
    private boolean validateTeamName(){
        // This has a side effect: encodedTeamName is refreshed on every call, and uploadTeam sends
        // the value from the latest call. Encoding runs before the empty check, so an empty name
        // encodes to "". For example, "Red Fox" becomes "Red+Fox".
        teamNameValue = teamNameInput.getText().toString();
        try {
            encodedTeamName = URLEncoder.encode(teamNameValue, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(teamNameValue.isEmpty()){
            teamNameInput.setError("Enter Valid Team Name.");
            Toast.makeText(getActivity(),"Enter Valid Team Name.",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
    private boolean validateGameUsername(EditText editText){
        String value = editText.getText().toString();

        // Only the space character is rejected; tabs or other whitespace pass. For example, "ab c"
        // fails and "abc" passes.
        if(value.isEmpty() || value.contains(" ")){
            editText.setError("Invalid Game Username. Retry.");
            Toast.makeText(getActivity(),"Invalid Game Username. Retry.",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
    private boolean validateCharacterId(EditText editText){
        String value = editText.getText().toString();

        if(value.isEmpty() || value.contains(" ")){
            editText.setError("Invalid Character ID. Retry.");
            Toast.makeText(getActivity(),"Invalid Character ID. Retry.",Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }
    private boolean validatePlayerFields(EditText gameUsername, EditText characterId){
        // The && chain stops at the first failure, so the user sees one toast per click. Team
        // name, avatar and access code are checked again on every player step, and
        // validateTeamName refreshes encodedTeamName each time.
        boolean status = validateTeamName() && validateGameUsername(gameUsername)
                && validateCharacterId(characterId) && validateAvatar() && validateAccessCode();
        return status;
    }
    private boolean validateAvatar(){
        if(!imageSelected){
            avatarErrorText.setVisibility(View.VISIBLE);
            return false;
        }else {
            avatarErrorText.setVisibility(View.GONE);
            return true;
        }
    }
    private boolean validateAccessCode(){
        // When no access code is required, accessCodeValue keeps its initial "" and that empty
        // value is still sent as "accesscode".
        if(accessCodeRequired.equals("yes")){
            accessCodeValue = accessCodeInput.getText().toString();
            if(accessCodeValue.isEmpty() || accessCodeValue.contains(" ")){
                accessCodeInput.setError("Invalid Access Code. Retry.");
                Toast.makeText(getActivity(),"Invalid Access Code. Retry.",Toast.LENGTH_SHORT).show();
                return false;
            }else {
                return  true;
            }
        }else {
            return  true;
        }
    }



    //Handle permission first for reading external storage
    private void requestStoragePermission(){
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {

            // A rationale is shown only after a denial without "don't ask again", so the system
            // prompt can still appear and is requested directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);

            } else {

                // shouldShowRequestPermissionRationale is false both before the first request and
                // after a permanent denial. The stored flag tells these apart: if the prompt has
                // already been asked once, the user is sent to the Settings dialog instead.
                boolean permissionPromptAsked = sharedPrefs.getBoolean("permissionPromptAsked", false);
                if (permissionPromptAsked){
                    showStoragePermissionDialog();
                }else {
                    //Ask for storage permission and remember that we asked
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);


                    // The flag is written as soon as the request is made, whatever the user
                    // answers. It lives in the "tempData" preferences, so it carries over to later
                    // forms.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("permissionPromptAsked", true);
                    editor.apply();
                }


            }
        }
    }
    //Result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, //Request code used when asking for the permission
                                           @NonNull String[] permissions, //Names of the requested permissions
                                           @NonNull int[] grantResults) //0 means that the permission was granted
    {
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, for example from an interrupted request, is treated the
            // same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) launchImagePicker();
            else showStoragePermissionDialog();
        }
    }
    private void showStoragePermissionDialog(){
        //Alert dialog to tell user that he/she has enabled never ask again or denied twice
        AlertDialog.Builder permissionAlert = new AlertDialog.Builder(getActivity());
        permissionAlert.setTitle("Storage Permission Needed");
        permissionAlert.setMessage("To access and upload the team avatar, we need storage permission. Allow it from the Settings.");
        permissionAlert.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme opens this app's own details page in Settings, where the
                // permission can be granted by hand.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        });
        permissionAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the whole registration form, not just this alert.
                CreateFullTeamBottomSheet.this.dismiss();
            }
        });
        permissionAlert.create().show();
    }
    private void launchImagePicker(){
        //First check permission
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            Intent intent = new Intent();
            intent.setType("image/*");// Type of data need to be kept for image
            // Only one image is requested.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);//Single image only
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Started from the fragment so the result arrives in this fragment's onActivityResult
            // under imagePickRequestCode.
            startActivityForResult(Intent.createChooser(intent,"Select image"),imagePickRequestCode);
        }else{
            //Permission is needed
            requestStoragePermission();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled pick or a missing Intent leaves imageSelected and imagePath unchanged.
        if(requestCode == imagePickRequestCode && resultCode == Activity.RESULT_OK && data != null){

            imageSelected = true;//Set this variable as true

            avatarErrorText.setVisibility(View.GONE);//Hide the error textview

            // Some pickers return ClipData even for a single image, so both result shapes are
            // handled here.
            if(data.getClipData() != null && data.getClipData().getItemCount() > 1){ //For multiple images
                selectedImageCount = data.getClipData().getItemCount();//To get total items from multiple images
                for(int i = 0; i < selectedImageCount;i++){
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    try {
                        //Create bitmap and convert it to byte and then to string (base64)
                        Bitmap bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
                        byte[] imageBytes = stream.toByteArray();
                        String base64Image = Base64.encodeToString(imageBytes,Base64.DEFAULT);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                //For single image only
                selectedImageCount = 1;//Indicate that we selected only one image
                if(selectedImageCount > 0){

                    Uri imageUri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();//Get image uri
                    //Log to show image uri
                    Log.d("ImageURI", imageUri.toString() + "");
                    //Create bitmap from the selected image
                    ExtraOperations operations = new ExtraOperations();
                    Bitmap originalBitmap = null;
                    try {
                        originalBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    //Reduce the image to about 250KB (250000 bytes) and save it to a file
                    int targetSizeBytes = 250000;
                    Bitmap sizeReducedBitmap = ImageResizer.reduceBitmapSize(originalBitmap, targetSizeBytes);

                    operations.getBitmapFile(sizeReducedBitmap);
                    // imagePath points at reduced_screenshot.jpg in the external storage root.
                    // This is the file uploaded as "teamlogo", so the reduced bitmap has to be
                    // written to exactly this name.
                    Uri reducedImageURI = Uri.parse(Environment.getExternalStorageDirectory() + File.separator + "reduced_screenshot.jpg");

                    // The preview shows the original bitmap, while the upload uses the reduced
                    // file.
                    teamAvatarView.setImageBitmap(originalBitmap);
                    imagePath = reducedImageURI.toString();
                    Log.d("FinalPath",imagePath + "");
                }
            }


        }
        // super is called for every request code, not only the image pick.
        super.onActivityResult(requestCode, resultCode, data);
    }


    //Let's upload team
    private void uploadTeam(){
        //Show progress loading for cat loading view
        final CatLoadingView loadingView = new CatLoadingView();//Create widget
        // The loading view cannot be dismissed by the user. It is closed from onCompleted and onError.
        loadingView.setCanceledOnTouchOutside(false);//Don't allow show to be cancelled
        loadingView.setCancelable(false);//Don't allow to cancel the loading view

        //Create upload service client, intent is needed to run the service as background
        //The upload id is a randomly generated UUID string
        try {
            // A fresh random id is created on each call, so every submit is tracked by the upload
            // service as a separate upload.
            String uploadId = UUID.randomUUID().toString();

            //Add params needed
            //addFileToUpload(String filePath (Path in a string format), String parameterName(name of the parameter))
            //Here filePath (Parameter 1) is the path of the reduced image saved earlier

            new MultipartUploadRequest(getActivity(), uploadId, uploadUrl)
                    .addFileToUpload(imagePath, "teamlogo")
                    .addParameter("username", savedUsername).addParameter("token", authToken) //adding the local validation data
                    .addParameter("tournament_id", tournamentId)
                    .addParameter("role", "leader")
                    .addParameter("ign", ignValue)
                    .addParameter("cid", characterIdValue)
                    .addParameter("ign2", ignValue2)
                    .addParameter("cid2", characterIdValue2)
                    .addParameter("ign3", ignValue3)
                    .addParameter("cid3", characterIdValue3)
                    .addParameter("ign4", ignValue4)
                    .addParameter("cid4", characterIdValue4)
                    .addParameter("teamname", encodedTeamName)
                    .addParameter("accesscode", accessCodeValue)
                    .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            loadingView.dismissAllowingStateLoss();
                            Log.d("UploadStatus", uploadInfo.toString());
                            Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            loadingView.dismissAllowingStateLoss();

                            //Look for feedback from the server
                            try {
                                // optString returns "" for a missing key, so a response without
                                // "status" falls into the final else branch.
                                JSONObject feed = new JSONObject(serverResponse.getBodyAsString());
                                String status = feed.optString("status");
                                String msg = feed.optString("msg");
                                teamCode = feed.optString("teamcode");
                                String shareContent = feed.optString("share_content");
                                //If we are successful in registering stuff
                                if (status.equals("1")){
                                    //Show team code to user
                                    ActionAlertMessage alertMessage = new ActionAlertMessage();
                                    alertMessage.showTeamCodePrompt(getActivity(), teamCode, shareContent, skipTeamDetails);
                                    //refresh the initial activity through the override method set
                                    if (refreshListener != null) refreshListener.refreshDetails(true);
                                    //Dismiss the final team form now
                                    dismissAllowingStateLoss();
                                }else if(status.equals("2")){
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    dismissAllowingStateLoss();

                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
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
                    .startUpload(); // Here starts our upload process
            //Show the loading widget
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        } catch (Exception exc) {
            // The upload could not start, e.g. without its image file.
            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }



    private void advanceStep(){
        // Step 0 checks team name, avatar and access code and reveals player 1; steps 1 to 3 check
        // player n and reveal player n+1; step 4 rechecks all four players and uploads.
        // currentStep stays at 4 after an upload starts, so every later click submits again.
        switch (currentStep){
            case 0:
                //Check if user inputted team name and image
                if(validateTeamName() && validateAvatar() && validateAccessCode()){
                    playerDetailsLayout.setVisibility(View.VISIBLE);
                    playerDetailsLayout.startAnimation(animations.inFromRightAnimation());
                    currentStep = 1;//Current step will be one here
                }
                break;
            case 1:
                //Check if user player 1's player details
                if(validatePlayerFields(ignInput, characterIdInput)){
                    playerDetailsLayout2.setVisibility(View.VISIBLE);
                    playerDetailsLayout2.startAnimation(animations.inFromRightAnimation());
                    currentStep = 2;//Current step will be two here
                }
                break;
            case 2:
                //User player 2's player details
                if(validatePlayerFields(ignInput2, characterIdInput2)){
                    playerDetailsLayout3.setVisibility(View.VISIBLE);
                    playerDetailsLayout3.startAnimation(animations.inFromRightAnimation());
                    currentStep = 3;//Current step will be three here
                }
                break;
            case 3:
                //User player 3's player details
                if(validatePlayerFields(ignInput3, characterIdInput3)){
                    playerDetailsLayout4.setVisibility(View.VISIBLE);
                    playerDetailsLayout4.startAnimation(animations.inFromRightAnimation());
                    currentStep = 4;//Current step will be four here
                    //Set item text to submit
                    submitButtonText.setText("SUBMIT");
                }
                break;
            case 4:
                //If we are at the last step, it means we that we want to submit the form
                if(validatePlayerFields(ignInput, characterIdInput) && validatePlayerFields(ignInput2, characterIdInput2) &&
                        validatePlayerFields(ignInput3, characterIdInput3) && validatePlayerFields(ignInput4, characterIdInput4)){
                    try {
                        // Game usernames are URL-encoded before upload, for example "é" becomes
                        // "%C3%A9". Spaces never get this far because validation rejects them.
                        // Character IDs below are sent exactly as typed.
                        ignValue = URLEncoder.encode(ignInput.getText().toString(),"UTF8");
                        ignValue2 = URLEncoder.encode(ignInput2.getText().toString(),"UTF8");
                        ignValue3 = URLEncoder.encode(ignInput3.getText().toString(),"UTF8");
                        ignValue4 = URLEncoder.encode(ignInput4.getText().toString(),"UTF8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    characterIdValue = characterIdInput.getText().toString();
                    characterIdValue2 = characterIdInput2.getText().toString();
                    characterIdValue3 = characterIdInput3.getText().toString();
                    characterIdValue4 = characterIdInput4.getText().toString();

                    //Perform upload
                    uploadTeam();
                }
                break;
        }
    }

}
