/*
 * Shows a pending app update described by the launching intent's extras and lets the user either
 * put it off or install it. The update button picks a route: this package name, or a playstore
 * extra of "true", opens the store link, while "false" downloads the package directly. The direct
 * route checks storage permission first, asking for it or pointing to Settings, and
 * onRequestPermissionsResult resumes the download once it is granted. DownloadTask shows a
 * progress dialog, streams the file into the app's files directory, hands it to the system
 * installer and reports the outcome with a toast.
 */
package com.quaneno.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AppCompatActivity {

    TextView dateText, versionText, whatsNewText, manualUpdateText, forceUpdateNote;
    Button laterButton, updateButton;
    SharedPreferences prefs;
    boolean isDataAvailable;
    /**
     * The defaults for playstore and forceUpdate hold only until onCreate, which overwrites both
     * with intent extras.
     */
    String updateUrl, updateDate, whatsNew, latestVersionName, psUrl, playstore= "no", forceUpdate= "false";
    ProgressDialog progressDialog;
    /**
     * Request code shared by both requestPermissions calls and matched in
     * onRequestPermissionsResult, so only this prompt's answer restarts the download.
     */
    private int storagePermissionRequestCode = 1;

    private static String TAG= "UpdateApp";

    private String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app);

        dateText= findViewById(R.id.date);
        versionText= findViewById(R.id.version);
        whatsNewText= findViewById(R.id.whatsnew);
        forceUpdateNote= findViewById(R.id.forceUpdateNote);
        laterButton= findViewById(R.id.laterButton);
        updateButton= findViewById(R.id.updateButton);
        manualUpdateText= findViewById(R.id.manualUpdateText);

        // The "tempData" store is also read by VideosFragment; here isDataAvailable decides where
        // the later button leads, and the store also remembers whether the permission prompt has
        // already been shown.
        prefs = getSharedPreferences("tempData", Context.MODE_PRIVATE);
        isDataAvailable= prefs.getBoolean("isDataAvailable", false);
        forceUpdate= getIntent().getStringExtra("forceUpdate");
        updateUrl= getIntent().getStringExtra("updateURL");
        updateDate= getIntent().getStringExtra("updateDate");
        whatsNew= getIntent().getStringExtra("whatsNew");
        latestVersionName= getIntent().getStringExtra("latestVersionName");
        playstore= getIntent().getStringExtra("playstore");
        psUrl= getIntent().getStringExtra("ps_url");

        dateText.setText(updateDate);
        versionText.setText(latestVersionName);
        whatsNewText.setText(whatsNew);

        // A forced update hides the later button, leaving only the update button and the manual
        // link, and shows the note.
        if(forceUpdate.equals("true")){
            laterButton.setVisibility(View.GONE);
            forceUpdateNote.setVisibility(View.VISIBLE);
        }

        manualUpdateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                startActivity(browserIntent);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With saved data the user goes straight to HomeScreen, otherwise FirstScreen
                // opens with its sign-in flag; finish() in both cases removes this screen so Back
                // does not return to it.
                if(isDataAvailable) {
                    Intent homeScreen= new Intent(UpdateApp.this, HomeScreen.class);
                    startActivity(homeScreen);
                    finish();
                }
                else{
                    Intent firstScreen = new Intent(UpdateApp.this, FirstScreen.class);
                    firstScreen.putExtra("showSigninScreen", "true");
                    startActivity(firstScreen);
                    finish();
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in order: the package name wins over the playstore extra, and a
                // playstore value other than "true" or "false" makes the button do nothing.
                if(getPackageName().equals("com.quaneno.free")){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(psUrl));
                    startActivity(i);
                }
                else if(playstore.equals("true")){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(psUrl));
                    startActivity(i);
                }
                else if(playstore.equals("false")){
                    startDownloadingUpdate();
                }
            }
        });
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Called both from the update button and again from onRequestPermissionsResult after a grant,
     * so a granted permission leads straight to a new DownloadTask with the current updateUrl.
     */
    public void startDownloadingUpdate(){
        int storagePermission = ContextCompat.checkSelfPermission(UpdateApp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(storagePermission==PackageManager.PERMISSION_GRANTED)
            new DownloadTask(updateUrl).execute();
        else
            requestStoragePermission();
    }

    /**
     * Used once the system will no longer show its own prompt; the positive button opens this
     * app's details page in Settings, where storage access can be granted by hand.
     */
    private void showStoragePermissionDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateApp.this);
        builder.setTitle("Storage Permission Needed");
        builder.setMessage("To download the latest version, we need storage permission. Allow it from the Settings.");
        builder.setPositiveButton("Open Settings", (dialogInterface, i) -> {
            //open this app's settings page
            Intent intent = new Intent();
            intent.setAction(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
         AlertDialog permissionDialog = builder.create();
         permissionDialog.show();
    }

    /**
     * path is the download directory ending in a slash, and the fixed file name is appended to it,
     * the same name DownloadTask writes into that directory.
     */
    void openDownloadedApk(String path){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // From Android N on, a file URI cannot be handed to another app, so the file is shared
            // through the FileProvider authority and the intent carries a read grant for it.
            Uri apkURI = FileProvider.getUriForFile(
                    UpdateApp.this, "com.quaneno.app.provider",
                    new File(path + "QuaneNo_Latest_Version.apk"));
            intent.setDataAndType(apkURI, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
        else {
            // The installer takes only a file URI here: it may read the app's file, as no other app may write it.
            new File(path).setExecutable(true, false);
            new File(path + "QuaneNo_Latest_Version.apk").setReadable(true, false);
            Uri uri = Uri.fromFile(new File(path + "QuaneNo_Latest_Version.apk"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void requestStoragePermission(){
       // Three cases: when the system asks for a rationale it requests again; otherwise the stored
       // flag tells a first request apart from a later one, where the system prompt would not
       // appear and the Settings dialog is used instead.
       int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
       if(permission!=PackageManager.PERMISSION_GRANTED){
           //check if we should show prompt for the first time if its not denied second time
           if(ActivityCompat.shouldShowRequestPermissionRationale(UpdateApp.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
               ActivityCompat.requestPermissions(this,
                       new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);

           }
           else{ //first time and denied second time onwards
               if(prefs.getBoolean("permissionPromptAsked", false))
                   showStoragePermissionDialog();
                else{
                    //asked for the first time and then we'll make sure to ask for the next time they click again
                   ActivityCompat.requestPermissions(this,
                           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);

                   // Written after the first request, so the next call with no rationale goes to
                   // the Settings dialog.
                   SharedPreferences.Editor editor= prefs.edit();
                   editor.putBoolean("permissionPromptAsked", true);
                   editor.apply();
                }
           }
       }
   }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == storagePermissionRequestCode){
            // An empty result array means the request was interrupted; only a grant restarts the
            // download, and a denial leaves the screen as it is.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startDownloadingUpdate();
            }
        }
    }

    /**
     * Runs the download off the main thread; the URL comes in through the constructor, and the
     * arguments passed to execute are not used.
     */
    class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        String url;
        public DownloadTask(String url){
            this.url= url;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first progress value turns the indeterminate spinner into a 0 to 100 bar; a
            // value over 99, such as 100 when the last bytes arrive, swaps the percentage for a
            // finishing message while the file is closed and opened.
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);

            String msg="";
            if(values[0]>99)
                msg="Finishing... ";
            else
                msg = "Downloading... " + values[0]+"%";
            progressDialog.setMessage(msg);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog= new ProgressDialog(UpdateApp.this);
            // Neither Back nor an outside touch closes it, so the dialog stays up until
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Once the screen is gone, its dialog's window went with it.
            if (!isDestroyed()) progressDialog.dismiss();
            // result is true only when the file was written and the installer was started.
            if(result)
                Toast.makeText(getApplicationContext(), "Update Done", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            Boolean flag = false;

            // Any failure, from parsing the URL to writing the file, lands in the catch, is logged
            // under the class tag and yields false.
            try {
                URL url = new URL(this.url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();

                //the app's own internal directory, which no other app can write, to save file
                String path= getFilesDir() + "/Download/";
                File dir = new File(path);
                dir.mkdirs();

                //Initializing file
                File file = new File(dir, "QuaneNo_Latest_Version.apk");

                //if destination file name already exists
                if(file.exists())
                    file.delete();

                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = connection.getInputStream();

                byte[] buffer = new byte[1024];
                int len;
                int total = 0; //to keep track of total bytes downloaded

                while ((len = is.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                    total+=len;
                    // For a 2,000,000 byte file, after 1,000,000 bytes this publishes 1,000,000 *
                    // 100 / 2,000,000 = 50.
                    publishProgress( (total*100)/connection.getContentLength() ); //progress against the size the server sends
                }

                fos.close();
                is.close();

                // Reached only after both streams are closed, so the installer reads the whole
                // file; flag becomes true once the install screen has been requested.
                openDownloadedApk(path);
                flag = true;
            }
            catch (Exception e){
                Log.e(getTag(), "Update Error: " + e.getMessage());
                flag= false;
            }

            return flag;
        }
    }
}
