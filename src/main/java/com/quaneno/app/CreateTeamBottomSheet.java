/*
 * Bottom sheet form that creates a team for a tournament from a team name, in-game name, character
 * ID, an avatar image and, when the tournament asks for one, an access code, all sent with the
 * image as one multipart upload. The avatar path runs through pickImage, goes via
 * requestStoragePermission and onRequestPermissionsResult when read access is missing, and ends in
 * onActivityResult, which sets imageSelected and imagePath. Submit runs validateAll, whose checks
 * also fill the fields that uploadTeam sends, so uploadTeam relies on validateAll having just
 * passed. The server's JSON status decides whether the sheet closes, and on success the refresh
 * listener is told.
 */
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
 * The sheet cannot be closed by an outside tap or a swipe, because onActivityCreated turns both
 * off through the setCancelable override.
 */
public class CreateTeamBottomSheet extends BottomSheetDialogFragment {

    ImageView closeButton;
    CircleImageView teamAvatar;
    RelativeLayout avatarLayout,accessCodeLayout;
    LinearLayout submitButton;
    //uploadservice holds an upload's delegate only weakly, so the sheet holds it too
    UploadStatusDelegate uploadDelegate;
    TextView avatarErrorText, whatsAccessCodeText;
    EditText accessCodeEdit,teamNameEdit,ignEdit,characterIdEdit;
    /**
     * These are filled by the validate methods on each submit and then read by uploadTeam;
     * accessCode stays "" when no code is required.
     */
    String tournamentId,teamNameText,ignText,characterId,encodedTeamName,encodedIgn,username,token,accessCode="",
            teamCode, accessCodeRequired="no";
    /**
     * Endpoint that the multipart team upload posts to.
     */
    private String uploadUrl = "https://api.example/8x-head-shot/pratiyogita/dal.php";
    /**
     * selectedImageCount counts picked items, and the two request codes tie the permission and
     * image-pick results back to this sheet.
     */
    int selectedImageCount=0, permissionRequestCode=10, imagePickRequestCode=1;
    boolean imageSelected=false;
    /**
     * File path the upload reads the avatar from; onActivityResult sets it.
     */
    String imagePath="";
    SharedPreferences sharedPreferences;
    ExtraOperations extraOperations = new ExtraOperations();
    ActionAlertMessage alertMessage = new ActionAlertMessage();
    /**
     * Told to refresh after a team is created. It is not stored in the arguments, so a sheet
     * remade by the system has it null.
     */
    MyCustomInterface refreshListener;

    /**
     * The only constructor that sets the tournament, whether an access code is asked for ("yes"
     * shows the field), and the refresh listener.
     */
    public CreateTeamBottomSheet(String tournamentId, String accessCodeRequired, MyCustomInterface refreshListener)
    {
        this.tournamentId = tournamentId;
        this.accessCodeRequired = accessCodeRequired;
        this.refreshListener = refreshListener;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("tournamentId", tournamentId);
        args.putString("accessCodeRequired", accessCodeRequired);
        setArguments(args);
    }

    /**
     * The system needs this to remake the fragment, and the values then come from the arguments in
     * onCreate.
     */
    public CreateTeamBottomSheet() {
    }

    /**
     * Stores both the in-game name and its URL-encoded form, and rejects an empty name or any name
     * that contains a space.
     */
    private boolean validateIgn(){
        ignText = ignEdit.getText().toString();

        //Encode
        try {
            // Uses UTF-8 form encoding, e.g. "Ace#1" becomes "Ace%231"; the upload sends this
            // encoded value as ign, not the raw text.
            encodedIgn = URLEncoder.encode(ignText, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(ignText.isEmpty() || ignText.contains(" "))
        {
            ignEdit.setError("Invalid Game Username. Retry.");
            return false;
        }
        return true;
    }

    /**
     * Follows the same rule as the in-game name, but characterId is sent raw, without URL
     * encoding.
     */
    private boolean validateCharacterId(){
        characterId = characterIdEdit.getText().toString();

        if(characterId.isEmpty() || characterId.contains(" "))
        {
            characterIdEdit.setError("Invalid Character ID. Retry.");
            return false;
        }
        return true;
    }

    private boolean validateAll(){

        // The checks short-circuit and stop at the first failure, so only that field shows its
        // error and later fields keep their earlier values. Reordering them changes which error
        // the user sees first.
        if(!validateTeamName()||!validateIgn()||!validateCharacterId()||!validateImage()||!validateAccessCode())
        {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other fields, team names may contain spaces, and only an empty name fails.
     */
    private boolean validateTeamName()
    {
        teamNameText=teamNameEdit.getText().toString();

        //Encode
        try {
            // E.g. "Red Wolves" becomes "Red+Wolves", which is the form sent as teamname.
            encodedTeamName = URLEncoder.encode(teamNameText, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(teamNameText.isEmpty()) {
            teamNameEdit.setError("Enter Valid Team Name.");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after the dialog exists, which the override below needs because it looks up
        // views inside the dialog window.
        setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful pick is handled, so a cancelled pick leaves imageSelected and the
        // previous avatar as they were.
        if (requestCode == imagePickRequestCode && resultCode == Activity.RESULT_OK && data != null)
        {
            imageSelected=true;

            avatarErrorText.setVisibility(View.GONE);

            // pickImage asks for one image, so results normally take the single-pick branch below.
            if (data.getClipData() != null && data.getClipData().getItemCount() > 1)
            {
                selectedImageCount = data.getClipData().getItemCount();

                for (int i = 0; i < selectedImageCount; i++)
                {
                    Uri imageFileUri = data.getClipData().getItemAt(i).getUri();
                    try {
                        Bitmap b2 = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageFileUri));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        b2.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        Base64.encodeToString(byteArray, 0);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else
            {
                // Single-pick result, which arrives through getData() or as one ClipData item.
                selectedImageCount=1;
                if (selectedImageCount>0)
                {
                    Uri urFile = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
                    Log.d("ImageURI",urFile.toString());

                    //Image Resize Algo
                    ExtraOperations extraOperations = new ExtraOperations();
                    Bitmap bitmap = null;

                    try {
                        bitmap= BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(urFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The resized bitmap goes to getBitmapFile and the return value is not used.
                    // The preview below still shows the full-size bitmap.
                    extraOperations.getBitmapFile(ImageResizer.reduceBitmapSize(bitmap,250000));

                    File filesDir = Environment.getExternalStorageDirectory();
                    // Uri.parse on a plain path gives back the same path string, which becomes
                    // imagePath. The upload therefore reads the file at this fixed name, not the
                    // picked content URI.
                    Uri imageURI = Uri.parse(filesDir + File.separator + "reduced_screenshot.jpg");

                    teamAvatar.setImageBitmap(bitmap);

                    imagePath = imageURI.toString();
                    Log.d("FinalPath",imagePath);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            tournamentId = getArguments().getString("tournamentId", tournamentId);
            accessCodeRequired = getArguments().getString("accessCodeRequired", accessCodeRequired);
        }
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built here so the sheet can be expanded fully as soon as it is shown,
        // rather than opening half-collapsed.
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CustomBottomSheetDialogTheme);
        dialog.setContentView(R.layout.create_team_bottomsheet);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.create_team_bottomsheet, container, false);

        closeButton = rootView.findViewById(R.id.closeBtn);
        teamAvatar = rootView.findViewById(R.id.teamAvatar);
        avatarLayout = rootView.findViewById(R.id.avatarRL);
        submitButton = rootView.findViewById(R.id.submitBtn);
        accessCodeLayout = rootView.findViewById(R.id.accessCodeRL);
        accessCodeEdit = rootView.findViewById(R.id.accessCode);
        teamNameEdit = rootView.findViewById(R.id.teamName);
        ignEdit = rootView.findViewById(R.id.ign);
        characterIdEdit = rootView.findViewById(R.id.characterID);
        avatarErrorText = rootView.findViewById(R.id.avatarErrorText);
        whatsAccessCodeText = rootView.findViewById(R.id.whatsAccessCode);

        sharedPreferences = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);
        username = sharedPreferences.getString("username",null);
        token = sharedPreferences.getString("token",null);
        String avatar = sharedPreferences.getString("user_avatar","");

        // Only the exact string "yes" shows the access code field, and validateAccessCode uses the
        // same test, so the field shown and the check agree.
        if (accessCodeRequired.equals("yes"))
        {
            accessCodeLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            accessCodeLayout.setVisibility(View.GONE);
        }

        whatsAccessCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertMessage.showInfoPrompt(getActivity(),"Access Code",getString(R.string.access_code_info));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click effect plays on every tap, even when validation fails.
                submitButton.startAnimation(extraOperations.buttonClickEffect());

                if (validateAll())
                {
                    uploadTeam();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        // When permission is granted the pick starts again at once; when it is denied the settings
        // dialog is shown.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                pickImage();
            } else {
                // Permission denied
                showPermissionDeniedDialog();
            }
        }
    }

    /**
     * Does not call the DialogFragment version, so it changes only the outside tap and whether the
     * sheet can be swiped away. It needs getDialog() to be non-null and the material bottom sheet
     * views to be present in the dialog window.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        final Dialog dialog = getDialog();
        View touchOutsideView = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        View bottomSheetView =  dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);

        if (cancelable) {
            // Cancels only while the dialog is showing, so a tap during dismissal does nothing.
            touchOutsideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing())
                        dialog.cancel();
                }
            });
            BottomSheetBehavior.from(bottomSheetView).setHideable(true);

        }else{
            touchOutsideView.setOnClickListener(null);
            BottomSheetBehavior.from(bottomSheetView).setHideable(false);
        }
    }

    private boolean validateImage() {

        // imageSelected becomes true only in onActivityResult, so a picked image stays valid
        // across repeated submits.
        if (!imageSelected)
        {
            avatarErrorText.setVisibility(View.VISIBLE);
            return false;
        }
        else
        {
            avatarErrorText.setVisibility(View.GONE);
            return true;
        }
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Storage Permission Needed");
        dialogBuilder.setMessage("To access and upload the team avatar, we need storage permission. Allow it from the Settings.");
        // Opens this app's details screen in system settings, where the permission can be granted
        // by hand.
        dialogBuilder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Open the app's settings screen
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancelling closes the whole create-team sheet, not just this dialog.
                dismiss();
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private boolean validateAccessCode() {

        if (accessCodeRequired.equals("yes"))
        {
            accessCode = accessCodeEdit.getText().toString();

            // Codes with spaces are rejected, e.g. "AB 12" fails and shows both the field error
            // and a toast.
            if(accessCode.isEmpty() || accessCode.contains(" "))
            {
                accessCodeEdit.setError("Invalid Access Code. Retry.");
                Toast.makeText(getActivity(),"Invalid Access Code. Retry.",Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        else
        {
            // When no code is asked for, accessCode stays "" and is sent empty.
            return true;
        }

    }

    private void requestStoragePermission() {
        // Does nothing when the permission is already granted; pickImage only calls it when the
        // permission is missing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The rationale flag is true after one plain denial, so the system prompt is asked
                // again.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);
            } else {
                // Without a rationale, the prompt is either new or was blocked by the user, and
                // the stored flag tells these apart. On the first tap the flag is false, so the
                // prompt is shown and the flag set. After a "don't ask again" denial the rationale
                // is false and the flag true, so the settings dialog appears instead.
                boolean permissionPromptAsked = sharedPreferences.getBoolean("permissionPromptAsked", false);

                if (permissionPromptAsked)
                {
                    showPermissionDeniedDialog();
                }
                else
                {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            permissionRequestCode);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored in the shared "tempData" preferences, so the flag outlives this
                    // sheet.
                    editor.putBoolean("permissionPromptAsked", true); // Mark that the permission prompt has been asked
                    editor.apply();
                }

            }
        }
    }

    private void uploadTeam() {

        // The loader is made non-cancelable so the user cannot close it while the upload runs, and
        // the delegate's error and completion callbacks dismiss it.
        CatLoadingView catLoadingView = new CatLoadingView();
        catLoadingView.setCanceledOnTouchOutside(false);
        catLoadingView.setCancelable(false);

        try {
            // Each submit gets a fresh random ID and so starts a separate upload. The request
            // sends ign and teamname URL-encoded, sends cid and accesscode raw, and names the file
            // part teamlogo.
            final String uploadId = UUID.randomUUID().toString();

            //Creating a multi part request
            new MultipartUploadRequest(getActivity(), uploadId, uploadUrl)
                    .addFileToUpload(imagePath, "teamlogo")
                    .addParameter("username",username)
                    .addParameter("token", token)
                    .addParameter("tournament_id", tournamentId)
                    .addParameter("role", "leader")
                    .addParameter("ign", encodedIgn)
                    .addParameter("cid", characterId)
                    .addParameter("teamname", encodedTeamName)
                    .addParameter("accesscode",accessCode)
                    .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception e) {
                            // Allowing state loss lets the dismiss go through even if the activity
                            // state is already saved when the callback arrives.
                            catLoadingView.dismissAllowingStateLoss();
                            Log.d("UploadStatus",uploadInfo.toString());
                            Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            catLoadingView.dismissAllowingStateLoss();

                            try {
                                JSONObject jsonObject = new JSONObject(serverResponse.getBodyAsString());

                                // optString returns "" for a missing key, so a reply without a
                                // status falls into the last branch.
                                String statusString = jsonObject.optString("status");
                                String messageString = jsonObject.optString("msg");
                                teamCode = jsonObject.optString("teamcode");
                                String shareContent = jsonObject.optString("share_content");

                                // Status "1" shows the team code prompt, refreshes the caller and
                                // closes the sheet. Status "2" keeps the sheet open with the
                                // message so the user can change the input. Any other status
                                // closes the sheet and shows the message.
                                if (statusString.equals("1"))
                                {
                                    ActionAlertMessage msg = new ActionAlertMessage();
                                    msg.showTeamCodePrompt(getActivity(),teamCode,shareContent,"no");

                                    if (refreshListener != null) refreshListener.refreshDetails(true);

                                    dismissAllowingStateLoss();
                                }
                                else if (statusString.equals("2"))
                                {
                                    Toast.makeText(getActivity(),messageString,Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    dismissAllowingStateLoss();
                                    Toast.makeText(getActivity(),messageString,Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A reply that is not JSON is only logged; the loader is already
                                // gone and the sheet stays open.
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(3)
                    .startUpload(); //Starting the upload
            // Shown only after startUpload returns. Any exception thrown before this line is
            // caught below, which tells the user.
            catLoadingView.show(getActivity().getSupportFragmentManager(),"");

        } catch (Exception exc) {
            // The upload could not start, e.g. without its image file.
            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage()
    {
        // The picker opens only with read permission. Otherwise the method asks for it, and a
        // grant comes back through onRequestPermissionsResult, which calls this method again.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,"Select image"),imagePickRequestCode);
        }
        else
        {
            requestStoragePermission();
        }
    }
}
