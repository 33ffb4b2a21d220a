package com.beldarex.core.activities;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.entities.UserSiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.WebUtils;

import java.util.Date;

public class AddCustomSite extends AppCompatActivity {
    DataManager myDataManager;
    MyApplication myApplication;
    GroupAdapter groupAdapter;
    Spinner spnGroups;
    /**
     * Set only by the spinner listener, so it stays null until the spinner reports a selection.
     */
    GroupDC selectedGroup;
    LinearLayout laySiteSuggest;

    CheckBox chkSiteSuggest;
    ImageButton btnValidURL;
    Button btnSaveSite;
    EditText txtName;
    EditText txtUrl;
    TextView txtError;
    ImageView imgOkCancelIcon;
    TextView txtUrlValidationResults;

    AsyncTask<String, Void, Boolean> tskValidateUrl = ValidateUrl();
    AsyncTask<UserSiteDC, Void, Boolean> tskSendUserSite = SendUserSite();

    /**
     * Written only from the existence check's result. The validate button clears it before each
     * check, so a save pressed while a check is still running fails ValidateForm.
     */
    boolean isValidURL = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_site);

        myDataManager = new DataManager();
        myApplication = MyApplication.getInstance();

        btnValidURL = (ImageButton) findViewById(R.id.btnValidURL);
        txtName = (EditText) findViewById(R.id.txtName);
        txtUrl = (EditText) findViewById(R.id.txtUrl);
        txtError = (TextView) findViewById(R.id.txtError);
        imgOkCancelIcon = (ImageView) findViewById(R.id.imgOkCancelIcon);
        txtUrlValidationResults = (TextView) findViewById(R.id.txtUrlValidationResults);
        chkSiteSuggest = (CheckBox) findViewById(R.id.chkSiteSuggest);
        laySiteSuggest = (LinearLayout) findViewById(R.id.laySiteSuggest);

        //Habilitar el checkbox de sugerir el sitio a los demás usuarios de la app.
        if (myDataManager.getCacheGroups().size() > 0) {
            spnGroups = (Spinner) findViewById(R.id.cboGroups);
            groupAdapter = new GroupAdapter(this, myDataManager.getCacheGroups());
            spnGroups.setAdapter(groupAdapter);
            spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedGroup = (GroupDC) parent.getItemAtPosition(position);
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            chkSiteSuggest.setEnabled(true);
        } else {
            // deshabilitar opcion de sugerir el sitio, si no hay grupos.
            chkSiteSuggest.setEnabled(false);
        }

        btnSaveSite = (Button) findViewById(R.id.btnSaveSite);

        //Validar la URL ingresada.
        btnValidURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String validationMessage = "";
                String url = "http://".concat(txtUrl.getText().toString());
                if (WebUtils.IsValidURL(url)) {
                    isValidURL = false;
                    // A new task is created for each click because an AsyncTask instance can run
                    // only once. The result arrives later in ValidateUrl's onPostExecute.
                    ValidateUrl().execute(url);
                } else {
                    imgOkCancelIcon.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.cancel_icon));
                    validationMessage = getString(R.string.text_invalid_url);
                    isValidURL = false;
                }

                // On the valid-format path this clears the old message right away; the existence
                // check fills it in later.
                txtUrlValidationResults.setText(validationMessage);
            }
        });

        //Si el usuario decide no sugerir el sitio, ocultar el spinner de grupos.
        chkSiteSuggest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laySiteSuggest.setVisibility(chkSiteSuggest.isChecked() ? View.VISIBLE : View.GONE);
            }
        });

        //Guardar el sitio en favoritos.
        btnSaveSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here, with the reason shown in txtError, unless the name is filled and the
                // last existence check passed.
                if (ValidateForm()) {
                    String url = "http://".concat(txtUrl.getText().toString());
                    Date dateTime = new Date();

                    SiteDC mySite = new SiteDC();
                    // The current time in milliseconds serves as the site id, so two saves in the
                    // same millisecond would get the same id.
                    mySite.idSite = dateTime.getTime();
                    mySite.longText = txtName.getText().toString();
                    mySite.URL = url;
                    mySite.isUserSite = true;

                    //Añadir el sitio creado por el usuario a la lista de sitios favoritos.
                    myApplication.favManager.AddSite(mySite);

                    // The site name goes in front of the partial message, e.g. "My Site" plus the
                    // resource text.
                    Toast.makeText(getApplicationContext(), txtName.getText().toString().concat(getString(R.string.text_partial_site_added_successfully)), Toast.LENGTH_LONG).show();

                    //Enviar al server la información del sitio.
                    UserSiteDC currentUserSite = new UserSiteDC();
                    // The group id is set only when suggesting; otherwise it keeps whatever
                    // UserSiteDC starts with.
                    if (chkSiteSuggest.isChecked())
                        currentUserSite.idGroup = selectedGroup.idGroup;
                    // The country id is stored as a string resource and parsed here. A non-numeric
                    // value would throw NumberFormatException before anything is sent.
                    currentUserSite.idCountry = Integer.parseInt(getApplicationContext().getString(R.string.idCountry));
                    currentUserSite.name = mySite.longText;
                    currentUserSite.url = mySite.URL;
                    currentUserSite.isSuggest = chkSiteSuggest.isChecked();
                    currentUserSite.applicationId = getPackageName();
                    currentUserSite.versionCode = 31;
                    currentUserSite.versionName = "3.1";

                    // The send is started before finish(), so it runs on after the activity
                    // closes. Its toast uses the application context for that reason.
                    SendUserSite().execute(currentUserSite);
                    //Volver a la lista de sitios.
                    finish();
                }
            }
        });
    }

    /**
     * Checks run in order, and only the first failing rule's message is shown. An empty name is
     * reported before any address problem. An address that is empty or not yet confirmed by the
     * existence check gives the URL message.
     */
    private boolean ValidateForm() {
        boolean result = false;
        if (TextUtils.isEmpty(txtName.getText().toString())) {
            txtError.setText(R.string.text_user_site_validate_name);
            result = false;
        } else if (TextUtils.isEmpty(txtUrl.getText().toString()) || !isValidURL) {
            txtError.setText(R.string.text_user_site_validate_url);
            result = false;
        } else {
            txtError.setText("");
            result = true;
        }
        return result;
    }

    private AsyncTask<String, Void, Boolean> ValidateUrl() {
        return new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    // Any error during the network check counts as a non-existent address rather
                    // than crashing the task.
                    return WebUtils.IsExistingURL(params[0]);
                } catch (Exception ex) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // Runs on the UI thread, so updating the flag and the icon and message views here
                // is allowed.
                isValidURL = success;
                imgOkCancelIcon.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), success ? R.drawable.ok_icon : R.drawable.cancel_icon));
                String validationMessage = success ? getString(R.string.text_user_site_url_ok) : getString(R.string.text_user_site_url_error);
                txtUrlValidationResults.setText(validationMessage);
            }
        };
    }

    /**
     * Returns a fresh one-shot task. It reports success as true, or false after logging the
     * exception, when ServiceManager.addUserSite fails.
     */
    private AsyncTask<UserSiteDC, Void, Boolean> SendUserSite() {
        return new AsyncTask<UserSiteDC, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(UserSiteDC... data) {
                ServiceManager myServiceManager = new ServiceManager(MyApplication.getAppContext());
                try {
                    myServiceManager.addUserSite(data[0]);
                    return true;
                } catch (Exception ex) {
                    Log.e("POST AddUserSite", "error enviando información al server", ex);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                // Feedback is shown only for suggested sites. A plain favourite is sent silently,
                // and a failure shows up only in the log.
                if (chkSiteSuggest.isChecked()) {
                    if (success) {
                        Toast.makeText(MyApplication.getAppContext(), R.string.text_user_site_send_ok, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(MyApplication.getAppContext(), R.string.text_user_site_send_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
    }
}
