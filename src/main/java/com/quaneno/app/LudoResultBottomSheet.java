/*
 * Shows a bottom sheet where a player reports a challenge result as won, lost or report, then
 * sends it to the server by one of two paths. Submitting a win always uploads the picked
 * screenshot as a multipart request through uploadResult. A loss always goes through the
 * SubmitResultToServer form post. A report uploads the screenshot if one was picked and otherwise
 * uses the form post. Picking an image first goes through the storage permission methods, and
 * onActivityResult then sets imageSelected and screenshotPath. Both paths parse a JSON "status"
 * and "msg"; on status "1" they pass "yes" to the callback and close the sheet.
 */
package com.quaneno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the view listeners, the permission callbacks and both upload paths, so
 * the submit handler fills result, reportReason and reportVideo before either path reads them.
 */
public class LudoResultBottomSheet extends BottomSheetDialogFragment {
    /**
     * submittedStatus "yes" means the result was already sent, and only the already-submitted
     * panel is shown; result starts empty and is always set by the submit handler before any
     * request is built.
     */
    String submittedStatus, result="", username, token, challengeId, reportReason, reportVideo;
    int checkedRadioId;
    RadioGroup radioGroup;
    ImageView closeButton;
    LinearLayout submitButton, uploadImagesLayout, alreadySubmittedLayout, resultLayout;
    /**
     * Receives "yes" after the server answers with status "1"; it is null when the sheet was made
     * by the no-argument constructor.
     */
    MyCustomInterface callback;
    //uploadservice holds an upload's delegate only weakly, so the sheet holds it too
    UploadStatusDelegate uploadDelegate;
    EditText issueInput, videoUrlInput;
    RelativeLayout videoLayout;
    TextView haveVideoUrlText, uploadScreenshotText,resultErrorText, screenShotErrorText;
    /**
     * Target of the multipart path in uploadResult; SubmitResultToServer keeps its own copy of the
     * same address.
     */
    private String serverUrl = "https://api.example/8x-head-shot/loki/challenge-result.php";
    /**
     * These codes route the chooser result back into onActivityResult and the permission answer
     * back into onRequestPermissionsResult.
     */
    int pickImageRequestCode =1,permissionRequestCode=10;
    /**
     * Empty until an image is picked; uploadResult passes it to addFileToUpload, so it is only
     * read when imageSelected is true.
     */
    String screenshotPath="";
    /**
     * Gates the multipart upload: the won case refuses to submit without it, and the report case
     * falls back to the form post.
     */
    boolean imageSelected=false;
    ExtraOperations extraOperations = new ExtraOperations();
    /**
     * Assigned in onCreateView and read in requestStoragePermission, which is only reachable from
     * a view click, so it is set by then.
     */
    SharedPreferences prefs;

    /**
     * The callback cannot go into a Bundle, so after the system makes the sheet again it stays
     * null, and both success paths check for null before using it.
     */
    public LudoResultBottomSheet(MyCustomInterface callback, String submittedStatus, String username, String token, String challengeId) {
        this.callback =  callback;
        this.submittedStatus = submittedStatus;
        this.username = username;
        this.token = token;
        this.challengeId = challengeId;
        // Kept as arguments too, so the system can make the sheet again after a restart.
        Bundle args = new Bundle();
        args.putString("submittedStatus", submittedStatus);
        args.putString("username", username);
        args.putString("token", token);
        args.putString("challengeId", challengeId);
        setArguments(args);
    }

    /**
     * Used when the system makes the sheet again; onCreate then fills the string fields from the
     * arguments.
     */
    public LudoResultBottomSheet() {
    }

    /**
     * Shown when the permission is denied or can no longer be asked for; "Cancel" closes the whole
     * sheet, not just this dialog.
     */
    private void showStoragePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Storage Permission Needed");
        builder.setMessage("To access and upload the screenshot, we need storage permission. Allow it from the Settings.");
        builder.setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open
                // this app's own settings page.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * With the permission already granted it opens the chooser at once; otherwise
     * requestStoragePermission asks, and a grant comes back through onRequestPermissionsResult
     * into this method again.
     */
    private void launchImagePicker(){
            // The platform Manifest is fully qualified because com.quaneno.app.Manifest has the
            // same simple name in this package.
            if(ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent();
                intent.setType("image/*");
                // Only one screenshot is sent, so the chooser is limited to a single image.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // Called on the fragment, not the activity, so the result arrives in this sheet's
                // onActivityResult with pickImageRequestCode.
                startActivityForResult(Intent.createChooser(intent, "Select image"), pickImageRequestCode);
            }
            else
                requestStoragePermission();
    }

    /**
     * Sends the screenshot file under the field "resultss" together with the form fields, and the
     * upload library retries up to three times before onError runs.
     */
    private void uploadResult() {
        final CatLoadingView loadingView = new CatLoadingView();
        loadingView.setCanceledOnTouchOutside(false);
        try{
            // A fresh random id makes each submission a separate upload in the upload service.
            String uploadId = UUID.randomUUID().toString();
            new MultipartUploadRequest(getActivity(), uploadId, serverUrl)
                                .addFileToUpload(screenshotPath, "resultss")
                                .addParameter("username", username)
                                .addParameter("token", token)
                                .addParameter("challengeid", challengeId)
                                .addParameter("result", result)
                                .addParameter("reportreason", reportReason)
                                .addParameter("reportvideo", reportVideo)
                                .setDelegate(uploadDelegate = new UploadStatusDelegate() {
                                    @Override
                                    public void onProgress(Context context, UploadInfo uploadInfo) {

                                    }

                                    @Override
                                    public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                                        // On failure the loading view is closed and a generic
                                        // message shown, but the sheet stays open so the user can
                                        // submit again.
                                        Log.d("UploadStatus",uploadInfo.toString());
                                        loadingView.dismissAllowingStateLoss();
                                        Toast.makeText(context, "Something went wrong...", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                                        loadingView.dismissAllowingStateLoss();
                                        try {
                                            // The body must be JSON with both "status" and "msg";
                                            // if either is missing, JSONException is caught and no
                                            // message is shown.
                                            JSONObject jsonResponse=new JSONObject(serverResponse.getBodyAsString());
                                            String status = jsonResponse.getString("status");
                                            String message = jsonResponse.getString("msg");
                                            Log.d("ServerResponse",jsonResponse.toString());
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            // Only status "1" counts as success; any other status
                                            // shows the server's message and leaves the sheet
                                            // open.
                                            if(status.equals("1")) {
                                                if (callback != null) callback.callbackMethod("yes");
                                                // The state-loss variant is used because this
                                                // callback can arrive after the host activity has
                                                // saved its state.
                                                dismissAllowingStateLoss();
                                            }
                                        }catch(JSONException e){
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(Context context, UploadInfo uploadInfo) {

                                    }
                                })
                                .setMaxRetries(3)
                                .startUpload();

            // The loading view is shown after startUpload returns and is dismissed in onCompleted or onError.
            loadingView.show(getActivity().getSupportFragmentManager(),"");
        }catch(Exception ex){

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled chooser or a null intent leaves imageSelected and screenshotPath unchanged.
        if(requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && data!=null){
            imageSelected = true;
            screenShotErrorText.setVisibility(View.GONE);
            uploadScreenshotText.setText("1 image picked");
            uploadScreenshotText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            Uri imageUri = data.getData();
            Bitmap myBitmap = null;
            try {
                // If the stream cannot be opened the exception is caught and myBitmap stays null,
                // and that null is what reaches the resizer.
                myBitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(imageUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Bitmap reducedBitmap = ImageResizer.reduceBitmapSize(myBitmap, 1024*150);
            extraOperations.getBitmapFile(reducedBitmap);
            // The upload path is the file reduced_screenshot.jpg in the root of external storage,
            // not the picked content URI, so every pick replaces the same file name.
            screenshotPath = Uri.parse(Environment.getExternalStorageDirectory()+ File.separator+"reduced_screenshot.jpg").toString();
        }
        // The super call passes every result on, including request codes this sheet does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made again by the system, it takes its values back from its arguments.
        if (getArguments() != null) {
            // Each key falls back to the value already in the field, so a sheet built by the
            // argument constructor keeps its values if a key is missing.
            submittedStatus = getArguments().getString("submittedStatus", submittedStatus);
            username = getArguments().getString("username", username);
            token = getArguments().getString("token", token);
            challengeId = getArguments().getString("challengeId", challengeId);
        }
        // setStyle has to run before the dialog is created, which is why it is in onCreate rather
        // than onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ludo_result_bottom_sheet, container, false);
        issueInput = rootView.findViewById(R.id.issueEditText);
        closeButton = rootView.findViewById(R.id.closeBtn);
        haveVideoUrlText = rootView.findViewById(R.id.haveVideoURLTxt);
        videoLayout = rootView.findViewById(R.id.videoRL);
        uploadImagesLayout = rootView.findViewById(R.id.uploadImagesLL);
        uploadScreenshotText = rootView.findViewById(R.id.uploadScreenshotTxt);
        resultLayout = rootView.findViewById(R.id.resultLL);
        alreadySubmittedLayout = rootView.findViewById(R.id.alreadySubmittedLL);
        videoUrlInput = rootView.findViewById(R.id.videoURL);
        screenShotErrorText = rootView.findViewById(R.id.screenShotErrorText);
        resultErrorText = rootView.findViewById(R.id.resultErrorText);
        radioGroup = rootView.findViewById(R.id.radioGroup);
        submitButton = rootView.findViewById(R.id.submitBtn);
        // The "tempData" preferences keep the permissionPromptAsked flag across launches.
        prefs = getActivity().getSharedPreferences("tempData", Context.MODE_PRIVATE);
        // Only the exact string "yes" hides the form; any other status shows it.
        if(submittedStatus.equals("yes")){
            alreadySubmittedLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        }
        else{
            alreadySubmittedLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        haveVideoUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is hidden once tapped, so the video URL field can be revealed only once
                // per radio selection.
                haveVideoUrlText.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Only changes which inputs are visible; the submit handler decides what is sent, reading
        // the checked id again on each tap.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    // A win needs a screenshot, so the picker area is shown and the issue text
                    // hidden.
                    case R.id.iWonRadioBtn:
                        resultErrorText.setVisibility(View.GONE);
                        uploadScreenshotText.setText("Upload Winning Screenshot");
                        uploadImagesLayout.setVisibility(View.VISIBLE);
                        haveVideoUrlText.setVisibility(View.VISIBLE);
                        haveVideoUrlText.setVisibility(View.GONE);
                        issueInput.setVisibility(View.GONE);
                        break;
                    case R.id.iLostRadioBtn:
                        // A loss sends no file, so any earlier missing-screenshot error is cleared
                        // along with the picker area.
                        screenShotErrorText.setVisibility(View.GONE);
                        resultErrorText.setVisibility(View.GONE);
                        uploadScreenshotText.setText("Upload Screenshot");
                        uploadImagesLayout.setVisibility(View.GONE);
                        haveVideoUrlText.setVisibility(View.GONE);
                        issueInput.setVisibility(View.GONE);
                        break;
                    // A report shows the issue text, the picker and the video link, and the
                    // screenshot stays optional.
                    case R.id.cancelRadioBtn:
                        uploadScreenshotText.setText("Upload Screenshot");
                        resultErrorText.setVisibility(View.GONE);
                        uploadImagesLayout.setVisibility(View.VISIBLE);
                        haveVideoUrlText.setVisibility(View.VISIBLE);
                        issueInput.setVisibility(View.VISIBLE);
                        break;
                    // Reached for any other id, for example -1 when the group is cleared.
                    default:
                        haveVideoUrlText.setVisibility(View.VISIBLE);
                        uploadImagesLayout.setVisibility(View.VISIBLE);
                        issueInput.setVisibility(View.GONE);
                        uploadScreenshotText.setText("Upload Screenshot");
                        break;
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read even when hidden, so text typed before switching to won or
                // lost is still sent.
                reportReason = issueInput.getText().toString();
                reportVideo = videoUrlInput.getText().toString();
                // No checked button gives -1, which falls to the default case and shows the result
                // error.
                checkedRadioId = radioGroup.getCheckedRadioButtonId();
                switch(checkedRadioId){
                    case R.id.iWonRadioBtn:
                        result = "won";
                        // With no image the request is not sent, and the screenshot error tells
                        // the user to pick one.
                        if(imageSelected)
                            uploadResult();
                        else
                            screenShotErrorText.setVisibility(View.VISIBLE);
                        break;
                    case R.id.iLostRadioBtn:
                        result = "lost";
                        // A loss always uses the form post, even if an image was picked earlier.
                        new SubmitResultToServer().execute();
                        break;
                    case R.id.cancelRadioBtn:
                        result = "report";
                        // With an image the report goes as a multipart upload; without one it goes
                        // through the form post with an empty "resultss".
                        if(imageSelected)
                            uploadResult();
                        else
                            new SubmitResultToServer().execute();
                        break;
                    default:
                        resultErrorText.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        uploadImagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchImagePicker();
            }
        });
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored here; only this sheet's own storage request is handled.
        if (requestCode == permissionRequestCode) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and leads to the settings dialog.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                launchImagePicker();
            } else
            {
                showStoragePermissionDialog();
            }
        }
    }

    /**
     * Does nothing if the permission is already granted; launchImagePicker checks that first
     * anyway.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale flag is true after a plain denial, so the system prompt can simply be
            // shown again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);
            } else if(prefs.getBoolean("permissionPromptAsked", false)) {
                // Already asked once without a rationale: point the user to the app settings
                showStoragePermissionDialog();
            } else {
                // The first request is recorded in prefs, so a later call with no rationale leads
                // to the settings dialog instead of a prompt that may not show.
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        permissionRequestCode);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("permissionPromptAsked", true);
                editor.apply();
            }
        }
    }

    /**
     * Posts the result without a file: onPreExecute shows the loading view on the main thread,
     * doInBackground sends the fields and parses the reply, and onPostExecute acts on the status.
     */
    public class SubmitResultToServer extends AsyncTask<Void, Void, Void> {
        private String serverUrl = "https://api.example/8x-head-shot/loki/challenge-result.php";
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
         * visible to the main thread.
         */
        String status, message,response;
        CatLoadingView loadingView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView = new CatLoadingView();
            loadingView.setCanceledOnTouchOutside(false);
            // The loading view needs the fragment to still be attached, since getActivity supplies
            // its fragment manager.
            loadingView.show(getActivity().getSupportFragmentManager(), "");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String, String> urlParameters = new HashMap<>();
            urlParameters.put("username", username);
            urlParameters.put("token", token);
            urlParameters.put("challengeid", challengeId);
            urlParameters.put("result", result);
            // Sent empty so the form post carries the same field names as the multipart upload.
            urlParameters.put("resultss", "");
            urlParameters.put("reportreason", reportReason);
            urlParameters.put("reportvideo", reportVideo);
            // Making a request to url and getting response
            response = serviceHandler.getData(serverUrl,urlParameters);
            try {
                // If the reply does not parse or lacks "status", status stays null and
                // onPostExecute takes the failure branch.
                JSONObject jsonResponse=new JSONObject(response);
                status = jsonResponse.getString("status");
                message = jsonResponse.getString("msg");
            }catch(JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the loading view
            loadingView.dismissAllowingStateLoss();
            // Comparing from the literal side keeps a null status from throwing; it just counts as
            // failure.
            if("1".equals(status)) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                if (callback != null) callback.callbackMethod("yes");
                // Closes the sheet only after the callback has run, and the state-loss variant
                // tolerates an activity that has already saved its state.
                dismissAllowingStateLoss();
            }
            else{
                // On failure the server's message is shown and the sheet stays open for another
                // try.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
