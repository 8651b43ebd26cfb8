package com.lordemex.residents.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lordemex.AppUtils;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.QueryPreferences;
import com.lordemex.api.triggi.TriggiRestClient;
import com.lordemex.resources.InputValidator;
import com.lordemex.residents.MvpActivity;
import com.lordemex.residents.Resident;
import com.google.android.material.textfield.TextInputLayout;
import com.phonegap.lordemex.R;
import com.sdsmdg.tastytoast.TastyToast;

/**
 * This is the {@link Activity} for editing or adding a new {@link Resident}.<br>
 * It will get its mode id, based on the {@link Intent} <i>extras</i>.<br>
 * To add a new mode, {@link ResidentEditActivity#mResident} will
 * remain <strong>null</strong> <i>(the {@link Intent} will pass nothing)</i>.<br>
 * In this case, all the fields will remain empty.<br>
 * If a {@link Resident} is passed through the {@link Intent}, all its fields will be filled and the
 * user will only be able to edit it.<br>
 *
 * <p>
 *     When saving a resident, the network request is handled by
 *     {@link LordemexRestClient}, which will send back a {@link ResidentEditResponse}
 *     in the {@link LordemexHttpHandlerListener}. <br>
 *     From this class, all the UI updates are taken care of.<br>
 * </p>
 */
public class ResidentEditActivity extends MvpActivity<ResidentEditPresenter> implements TextWatcher,
    View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener,
    ResidentEditView {

  /**
   * <code>isEdit</code> and <code>isLoggedInResident</code> are used to determine what kind of UI
   * we will show.<br>
   * <code>isEdit</code> tells us if we are editing a user or adding a new one<br>
   * <code>isLoggedInResident</code> tells us if the resident is the currently logged in one (will
   * be true only if <code>isEdit</code> is true<br>
   * When adding, we need to show the security Q&A section.<br>
   */
  private boolean isEdit = true;
  private boolean isLoggedInResident = false;

  private boolean securityQuestionsFilled = false;

  private Resident mResident;
  private int positionInList;

  /**
   * Logged-in resident's fields.<br>
   * When adding a new resident, all these fields will be empty.<br>
   * When modifying an existing resident, these will all be filled <i>(not the pass fields)</i>.<br>
   */
  private EditText mUsernameEt;
  private EditText mPhoneEt;
  private EditText mEmailEt;
  private EditText mEmailConfirmEt;
  private EditText mPinEt;
  private EditText mSecurityQuestion;
  private EditText mSecurityAnswer;
  private TextInputLayout mSecurityQuestionLayout;
  private TextInputLayout mSecurityAnswerLayout;

  private Spinner mTitleSp;

  private EditText mFirstNameEt;
  private EditText mLastNameEt;

  /**
   * These fields are toggled together when adding or editing someone.<br>
   * When adding, they will automatically show. When editing, the user will have to click
   * "change password"<br>
   */
  private EditText mNewPasseEt;
  private EditText mNewPassAgainEt;
  private TextView mChangePassword;
  private ViewGroup mChangePassContainer;

  /**
   * This is the security Q&A container. It will show up when editing the currently logged-in user
   */
  private ViewGroup mSecurityContainer;

  /**
   * UI
   */
  private MenuItem mSaveBtn;
  private boolean isLoading;

  private LordemexRestClient mLordemexRestClient;
  private TriggiRestClient mTriggiRestClient;

  /**
   * Listens for app-internal push events, and only between onResume and onPause.
   */
  private BroadcastReceiver mPushMessageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String messageType = intent.getStringExtra("event_type");

      // Any of the three removal variants logs this user out, passing true as the token-update
      // reason.
      if (messageType.equals("userRemoved") ||
          messageType.equals("userRemovedUpdate") ||
          messageType.equals("userRemovedDelete")) {
        handleLogout(true);
      }

      // Alarm, event and firmware pushes don't change this screen; they only mark the dashboard
      // for a refresh.
      if (messageType.equals("alarm")
          || messageType.equals("event")
          || messageType.equals("alarm_change_event")
          || messageType.equals("alarm_status_change_by_scheduler")
          || messageType.equals("firmwareUpdateStep")
          || messageType.equals("firmwareUpgrade")) {
        LordemexRestClient.setDashboardRequireUpdate(ResidentEditActivity.this, true);
      }
    }
  };

  /**
   * Fields are filled before any listener is attached (listeners wait for onPostCreate), so the
   * text set by setResidentDetails never enables the Save button.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mLordemexRestClient = LordemexRestClient.getClient(this);
    mTriggiRestClient = TriggiRestClient.getClient(this);

    setContentView(R.layout.activity_resident_edit);

    /**
     * Disable screen logging
     */
    logScreenName = false;

    init();

    /**
     * Get extras
     */
    getExtras();

    /**
     * Handle updating UI
     */
    setResidentDetails();
  }

  /**
   * Listeners are added here, after onCreate has filled the fields, so the programmatic setText
   * calls don't count as user edits.
   */
  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    addListeners();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_save, menu);

    mSaveBtn = menu.findItem(R.id.menu_item_save);
    // Save starts disabled and any edit enables it. onBackPressed also reads its enabled state as
    // the "unsaved changes" flag.
    mSaveBtn.setEnabled(false);

    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.menu_item_save:

        AppUtils.hideKeyboard(this);

        if (validateFields()) {
          //If we're editing the main resident, warn the user
          if (positionInList == 0 && isEdit) {
            showMainResidentSaveWarningDialog(R.string.warning, R.string.main_resident_update_warning,
                R.string.ok, R.string.cancel);
          } else {
            saveResident();
          }
        }

        break;
    }

    return true;
  }

  @Override public ResidentEditPresenter createPresenter() {
    return new ResidentEditPresenter(this);
  }

  private void init() {

    // One filter instance is shared by the name and security Q&A fields.
    InputFilter inputFilter = InputValidator.createCharFilter(ResidentEditActivity.this, R.string.un_allowed_char_error);

    /**
     * Set-up Toolbar
     */
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_dark);
    }

    /**
     * UI
     */
    mTitleSp = findViewById(R.id.resident_edit_title_sp);
    ArrayAdapter<CharSequence> adapter =
        ArrayAdapter.createFromResource(this, R.array.titles_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mTitleSp.setAdapter(adapter);

    mFirstNameEt = findViewById(R.id.resident_edit_first_name_et);
    mLastNameEt = findViewById(R.id.resident_edit_last_name_et);
    mUsernameEt = findViewById(R.id.resident_edit_username_et);
    mChangePassword = findViewById(R.id.resident_edit_change_password);
    mChangePassContainer = findViewById(R.id.resident_edit_password_conainter);
    mSecurityContainer = findViewById(R.id.resident_edit_security_container);
    mNewPasseEt = findViewById(R.id.resident_edit_new_password_et);
    mNewPassAgainEt = findViewById(R.id.resident_edit_new_password_again_et);
    mPhoneEt = findViewById(R.id.resident_edit_phone_et);
    mEmailEt = findViewById(R.id.resident_edit_email_et);
    mEmailConfirmEt = findViewById(R.id.resident_edit_confirm_email_et);
    mPinEt = findViewById(R.id.resident_edit_pin_et);
    mSecurityQuestion = findViewById(R.id.resident_edit_security_question_et);
    mSecurityAnswer = findViewById(R.id.resident_edit_security_answer_et);
    mSecurityQuestionLayout = findViewById(R.id.resident_edit_security_question);
    mSecurityAnswerLayout = findViewById(R.id.resident_edit_security_answer);

    /**
     * Apply Filters
     */
    mFirstNameEt.setFilters(new InputFilter[]{inputFilter});
    mLastNameEt.setFilters(new InputFilter[]{inputFilter});
    mSecurityQuestion.setFilters(new InputFilter[]{inputFilter});
    mSecurityAnswer.setFilters(new InputFilter[]{inputFilter});
  }

  private void getExtras() {
    Bundle bundle = getIntent().getExtras();
    // With no extras at all, the screen is in add mode with position 0.
    mResident = bundle != null ? bundle.getParcelable("resident_details") : null;
    positionInList = bundle != null ? bundle.getInt("resident_position_in_list") : 0;

    /**
     * Determine if we're adding or editing, based on whether or not we were sent
     * a Resident object
     */
    if (mResident == null) {
      isEdit = false;
    }

    /**
     * If were are editing and we're editing ourselves, set <code>isLoggedInResident = true</code>
     */
    if (isEdit) {
      // Only reached in edit mode, so mResident is non-null here. The resident is "ourselves" when
      // its username equals the last logged-in user.
      if (mResident.getUserName().equals
          (QueryPreferences.getLastUser(this))) {
        isLoggedInResident = true;
      }
    }
  }

  private void setResidentDetails() {
    /**
     * If we don't have a resident, set-up the views for adding a new Resident
     */
    if (!isEdit) {

      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle(getString(R.string.add_new_resident));
      }

      return;
    }

    // Titles are stored 1-based and spinner positions 0-based: title 1 selects position 0.
    // saveResident adds the 1 back.
    mTitleSp.setSelection((mResident.getTitle() - 1));

    mFirstNameEt.setText(mResident.getFirstName());
    mLastNameEt.setText(mResident.getLastName());
    mUsernameEt.setText(mResident.getUserName());
    mPhoneEt.setText(mResident.getMobileNumber());
    mEmailEt.setText(mResident.getEmailAddress());
    // Confirm email is prefilled with the same address so checkEmailMatch passes without retyping.
    mEmailConfirmEt.setText(mResident.getEmailAddress());
    // Password fields stay empty in edit mode, and empty passwords mean "keep the existing one" in
    // saveResident.
    mPinEt.setText(mResident.getPinCode());

    /**
     * UI
     */
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle(
          String.format("%s %s %s", getString(R.string.modify_resident), mResident.getFirstName(),
              mResident.getLastName()));
    }

    /**
     * Security Section logic
     */
    if (isEdit) {
      if (isLoggedInResident) {

        /**
         * Set security question bullets
         */
        mSecurityQuestion.setText(getString(R.string.security_question_bullets));
        mSecurityAnswer.setText(getString(R.string.security_question_bullets));
      }
    }
  }

  private void addListeners() {

    /**
     * Delay adding the {@link AdapterView.OnItemSelectedListener} so that restoring the
     * spinner's state does not enable the save button
     */
    new Handler().postDelayed(() -> mTitleSp.setOnItemSelectedListener(ResidentEditActivity.this), 200);

    mFirstNameEt.addTextChangedListener(this);
    mLastNameEt.addTextChangedListener(this);
    mUsernameEt.addTextChangedListener(this);
    mNewPasseEt.addTextChangedListener(this);
    mNewPassAgainEt.addTextChangedListener(this);
    mPhoneEt.addTextChangedListener(this);
    mEmailEt.addTextChangedListener(this);
    mPinEt.addTextChangedListener(this);
    mSecurityQuestion.addTextChangedListener(this);
    mSecurityAnswer.addTextChangedListener(this);
    // Focus listeners are only needed on the two Q&A fields, to clear the bullets.
    mSecurityQuestion.setOnFocusChangeListener(this);
    mSecurityAnswer.setOnFocusChangeListener(this);

    /**
     * Change Password click listener
     */
    mChangePassword.setOnClickListener(v -> {

      // Transitions are enabled before the visibility change so the password section animates in.
      AppUtils.enableLayoutTransitions((ViewGroup) findViewById(R.id.resident_edit_fomr_container));
      AppUtils.enableLayoutTransitions(mChangePassContainer);
      mChangePassword.setVisibility(View.GONE);
      mChangePassContainer.setVisibility(View.VISIBLE);
    });

    /**
     * if we're adding new resident, we should immediately show change password
     * and security q&a so that we can enter the new password
     */
    if (!isEdit) {
      AppUtils.enableLayoutTransitions((ViewGroup) findViewById(R.id.resident_edit_fomr_container));
      AppUtils.enableLayoutTransitions(mChangePassContainer);
      mChangePassword.setVisibility(View.GONE);
      mChangePassContainer.setVisibility(View.VISIBLE);

      // Security Q&A are shown when adding, or when editing the logged-in resident, and in no
      // other case here.
      mSecurityContainer.setVisibility(View.VISIBLE);
    }

    if (isEdit) {
      if (isLoggedInResident) {
        mSecurityContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Checks run in form order and return at the first failure, so later fields are not checked
   * until earlier ones pass.
   */
  private boolean validateFields() {
    /**
     * First Name
     */
    if (!InputValidator.checkNotEmpty(mFirstNameEt)) return false;

    /**
     * Last Name
     */
    if (!InputValidator.checkNotEmpty(mLastNameEt)) return false;

    /**
     * Username
     */
    if (!InputValidator.checkNotEmpty(mUsernameEt)) return false;
    if (!InputValidator.checkUsername(mUsernameEt)) return false;

    /**
     * Check when adding a resident, or if we need to change the password.<br>
     * In that case, <bold>BOTH</bold> {@link ResidentEditActivity#mNewPasseEt}
     * and {@link ResidentEditActivity#mNewPassAgainEt} need to be filled.
     */
    if (!isEdit || !InputValidator.isEmpty(mNewPasseEt) || !InputValidator.isEmpty
        (mNewPassAgainEt)) {

      /**
       * New Password
       */
      if (!InputValidator.checkNotEmpty(mNewPasseEt)) return false;
      if (!InputValidator.checkNotEmpty(mNewPassAgainEt)) return false;
      // The match is checked before password strength.
      if (!InputValidator.checkPasswordsMatch(mNewPasseEt, mNewPassAgainEt)) return false;
      if (!InputValidator.checkPassword(mNewPasseEt)) return false;
    }

    /**
     * Phone
     */
    if (!InputValidator.checkPhone(mPhoneEt)) return false;

    /**
     * Email
     */
    if (!InputValidator.checkNotEmpty(mEmailEt)) return false;
    if (!InputValidator.checkNotEmpty(mEmailConfirmEt)) return false;
    if (!InputValidator.checkEmailMatch(mEmailEt, mEmailConfirmEt)) return false;

    /**
     * Pin
     */
    if (!InputValidator.checkNotEmpty(mPinEt)) return false;
    if (!InputValidator.checkPin(mPinEt)) return false;

    /**
     * Security Q&A
     */
    if (!isEdit) {
      if (!InputValidator.checkNotEmpty(mSecurityQuestion)) return false;
      if (!InputValidator.checkNotEmpty(mSecurityAnswer)) return false;
    }

    if (isEdit) {
      if (isLoggedInResident) {
        //If we're editing the logged in resident: check that question & answer are both filled or both empty

        //Check if question is filled but answer is not
        if (InputValidator.checkFieldFilled(mSecurityQuestion, false) && !InputValidator.checkFieldFilled(mSecurityAnswer, true)) {
          return false;
        }

        //Check if answer is filled but question is not
        if (InputValidator.checkFieldFilled(mSecurityAnswer, false) && !InputValidator.checkFieldFilled(mSecurityQuestion, true)) {
          return false;
        }

        //If both are filled, security questions should be sent
        if (InputValidator.checkFieldFilled(mSecurityQuestion, false) &&
            InputValidator.checkFieldFilled(mSecurityAnswer, false)) {
          // Read by saveResident to decide whether Q&A are copied into the request.
          securityQuestionsFilled = true;
        }
      }
    }

    return true;
  }

  @Override public void onBackPressed() {

    // An enabled Save or a request in flight both count as pending changes, so leaving needs
    // confirmation.
    if (mSaveBtn.isEnabled() || isLoading) {
      /**
       * Show alert dialog informing the user that he has unsaved changes
       */
      showAlertDialog(R.string.resident_edit_dialog_title, R.string.resident_edit_dialog_message,
          R.string.resident_edit_dialog_positive, R.string.resident_edit_dialog_negative);
    } else {
      exit();
    }
  }

  private void showAlertDialog(int titleId, int descrId, int positiveBtnId,
      int negativeBtnId) {

    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
    builder.setTitle(titleId);
    builder.setMessage(descrId);
    // Positive discards the changes and leaves; negative stays on the screen.
    builder.setPositiveButton(positiveBtnId, (dialogInterface, i) -> exit());
    builder.setNegativeButton(negativeBtnId,
        (dialogInterface, i) -> dialogInterface.dismiss());
    builder.show();
  }

  private void showMainResidentSaveWarningDialog(int titleId, int descrId, int positiveBtnId,
                                  int negativeBtnId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
    builder.setTitle(titleId);
    builder.setMessage(descrId);
    // The save only happens after the user confirms.
    builder.setPositiveButton(positiveBtnId, (dialogInterface, i) -> saveResident());
    builder.setNegativeButton(negativeBtnId,
            (dialogInterface, i) -> dialogInterface.dismiss());
    builder.show();
  }

  private void exit() {
    // Calls the superclass directly, skipping this class's onBackPressed check, so the
    // unsaved-changes dialog doesn't reappear.
    super.onBackPressed();
    overridePendingTransition(R.anim.anim_slide_in_bottom,
        R.anim.anim_slide_out_bottom);
  }

  /** TextWatcher Methods **/
  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override public void afterTextChanged(Editable s) {
    // Any change enables Save, including the bullets being cleared on focus.
    enableSaveButton(true);
  }

  @Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    enableSaveButton(true);
  }

  private void enableSaveButton(boolean enable) {
    mSaveBtn.setEnabled(enable);
  }

  /**
   * When saving the resident, only fill in the fields the user has access to. <br>
   * If <code>isEdit</code> is true, it means that we're updating a complete Resident objects, which was
   * already passed through the {@link Intent}.<br>
   * If we're adding a new resident, simply create a new Resident object with the fields filled
   * based on user input.
   */
  private void saveResident() {

    // New residents always carry the Q&A and start in the UNKNOWN state.
    if (!isEdit) {
      mResident = new Resident();
      mResident.setSecretQuestion(mSecurityQuestion.getText().toString());
      mResident.setSecretAnswer(mSecurityAnswer.getText().toString());
      mResident.setState(Resident.State.UNKNOWN);
    }

    if (isEdit) {
      if (isLoggedInResident) {
        //If we're editing the resident and security questions are filled, send them in the request body
        if (securityQuestionsFilled) {
          mResident.setSecretQuestion(mSecurityQuestion.getText().toString());
          mResident.setSecretAnswer(mSecurityAnswer.getText().toString());
        }
      }
    }

    // Converts the 0-based spinner position back to a 1-based title, e.g. position 2 becomes title
    // 3.
    mResident.setTitle((mTitleSp.getSelectedItemPosition() + 1));
    mResident.setFirstName(mFirstNameEt.getText().toString());
    mResident.setLastName(mLastNameEt.getText().toString());
    mResident.setUserName(mUsernameEt.getText().toString());
    mResident.setEmailAddress(mEmailEt.getText().toString());
    mResident.setMobileNumber(mPhoneEt.getText().toString());
    mResident.setPinCode(mPinEt.getText().toString());

    /**
     * If no password is being set, set password to null on the resident.<br>
     * Backend will NOT update the password, but will use the existing one.
     */
    if (TextUtils.isEmpty(mNewPasseEt.getText()) && TextUtils.isEmpty(mNewPassAgainEt.getText())) {
      mResident.setPassword(null);
    } else {
      mResident.setPassword(mNewPasseEt.getText().toString());
    }

    /**
     * Firebase logging
     */
    if (isEdit) {
      // Edit and add log different event names.
      logFirebaseEvent("tapSaveResidentInfo");
    } else {
      logFirebaseEvent("tapSaveNewResident");
    }

    /**
     * Send network request, through
     * {@link ResidentEditPresenter}
     */
    if (isEdit) {
      // Edit goes to the update call and add to the create call. Both report back through
      // ResidentEditView.
      mPresenter.updateResident(mResident);
    } else {
      mPresenter.saveResident(mResident);
    }
  }

  /**
   * OnItemSelectedListener
   */
  @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    enableSaveButton(true);
  }

  @Override public void onNothingSelected(AdapterView<?> adapterView) {

  }
  /** End OnItemSelectedListener **/

  /**
   * {@link ResidentEditView} Methods
   */
  @Override public void onResidentUpdated() {
    logFirebaseEvent("changedResidentEvent");
    // Other screens pick up the change under action "resident_updated" with extra
    // "resident_modifications"; both strings must match on the receiving side.
    sendInternalBroadcast(mResident);
    exit();
  }

  private void sendInternalBroadcast(Resident resident) {
    Intent intent = new Intent("resident_updated");
    intent.putExtra("resident_modifications", resident);
    LocalBroadcastManager.getInstance(ResidentEditActivity.this).sendBroadcast(intent);
  }

  @Override public void onErrorUpdatingResident(String reason) {
    // The reason is either the server's reason string or an error message. Resource-id errors
    // arrive as their numeric string, match no case, and fall to the unknown-error toast.
    // Field-specific reasons put the error on that field; the others show a toast.
    switch (reason) {
      case "duplicateUserName":
        mUsernameEt.setError(getString(R.string.resident_error_duplicate_user));
        break;

      case "cannotEditResident":
        TastyToast.makeText(this, getString(R.string.resident_error_cannot_edit), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        break;

      case "duplicatePincode":
        mPinEt.setError(getString(R.string.resident_error_duplicate_pin));
        break;

      case "cpgUnreachable":
        TastyToast.makeText(this, getString(R.string.resident_error_cpg), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        break;

      case "duplicateEmailAddress":
        mEmailEt.setError(getString(R.string.resident_error_duplicate_email));
        break;

      case "badUsername":
        mUsernameEt.setError(getString(R.string.resident_error_bad_username));
        break;

      case "maxResidentsExceeded":
        mNewPasseEt.setError(getString(R.string.resident_error_maxResidentsExceeded));
        break;

      case "badPassword":
        mNewPasseEt.setError(getString(R.string.resident_error_bad_password));
        break;

      case "unknownError":
        TastyToast.makeText(this, getString(R.string.resident_error_unknown), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        break;

      default:
        TastyToast.makeText(this, getString(R.string.resident_error_unknown), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
        break;
    }
  }

  /**
   * While a request runs, all inputs and Save are disabled. isLoading keeps the back-press
   * confirmation active.
   */
  @Override public void startLoading() {
    final ProgressBar loadingPb = findViewById(R.id.toolbar_progress_bar);

    loadingPb.setVisibility(View.VISIBLE);
    isLoading = true;

    //Disable all fields
    mTitleSp.setEnabled(false);
    mFirstNameEt.setEnabled(false);
    mLastNameEt.setEnabled(false);
    mUsernameEt.setEnabled(false);
    mNewPasseEt.setEnabled(false);
    mNewPassAgainEt.setEnabled(false);
    mPhoneEt.setEnabled(false);
    mEmailEt.setEnabled(false);
    mPinEt.setEnabled(false);
    mSecurityAnswer.setEnabled(false);
    mSecurityQuestion.setEnabled(false);
    mSaveBtn.setEnabled(false);
  }

  /**
   * Called on the failure path; it re-enables Save so the user can retry.
   */
  @Override public void stopLoading() {
    final ProgressBar loadingPb = findViewById(R.id.toolbar_progress_bar);

    loadingPb.setVisibility(View.GONE);
    isLoading = false;

    //enable all fields
    mTitleSp.setEnabled(true);
    mFirstNameEt.setEnabled(true);
    mLastNameEt.setEnabled(true);
    mUsernameEt.setEnabled(true);
    mNewPasseEt.setEnabled(true);
    mNewPassAgainEt.setEnabled(true);
    mPhoneEt.setEnabled(true);
    mEmailEt.setEnabled(true);
    mPinEt.setEnabled(true);
    mSecurityAnswer.setEnabled(true);
    mSecurityQuestion.setEnabled(true);
    mSaveBtn.setEnabled(true);
  }

  @Override public String getActivityName() {
    return getClass().getSimpleName();
  }
  /** End {@link ResidentEditView} Methods */

  /**
   * {@link android.view.View.OnFocusChangeListener} methods
   */
  @Override public void onFocusChange(View view, boolean b) {
    switch (view.getId()) {
      case R.id.resident_edit_security_answer_et:
      case R.id.resident_edit_security_question_et:

        /**
         * If a field gets focus while containing the bullets, we should clear the field
         */
        EditText editText = (EditText) view;
        if (b) {

          // Only the placeholder is cleared; real text is left alone. Both fields are cleared
          // together because they form a pair.
          if (editText.getText().toString().equals(getString(R.string.security_question_bullets))) {
            mSecurityQuestion.setText("");
            mSecurityAnswer.setText("");
          }
        }

        break;
    }
  }
  /** End {@link android.view.View.OnFocusChangeListener} methods **/

  /**
   * Calls an Lordemex API request & a Triggi API request to log out the user
   * @param tokenUpdate should identify a reason. This is used server-side.
   */
  public void handleLogout(boolean tokenUpdate) {
    AppUtils.logOutEverywhere(mLordemexRestClient, ResidentEditActivity.this, mTriggiRestClient, tokenUpdate);
  }

  @Override
  protected void onPause() {
    // Unregistered in onPause to pair with the registration in onResume.
    LocalBroadcastManager.getInstance(ResidentEditActivity.this).unregisterReceiver(mPushMessageReceiver);
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered in onResume, so push events are only handled while this screen is in the
    // foreground.
    LocalBroadcastManager.getInstance(ResidentEditActivity.this)
        .registerReceiver(mPushMessageReceiver, new IntentFilter("com.lordemex.events.push"));
  }
}
