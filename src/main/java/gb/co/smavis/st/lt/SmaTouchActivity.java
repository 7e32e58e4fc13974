/*
 * Reads a contactless card through NFC and shows its masked number, name, balance and up to ten
 * recent records on one scrolling screen with a side drawer. Tags reach handleCardTag either
 * through the launching intent in onCreate or through onNewIntent while foreground dispatch is on;
 * onResume enables dispatch and onPause disables it. SmartCard reads the tag, and showCardInfo
 * then takes every card field from the shared SmavisApp object. Hiding the card layout also clears
 * that object, so each new read starts from an empty screen. Scroll callbacks pin a card title bar
 * under the toolbar and switch the record panel between collapsed and expanded.
 */
package gb.co.smavis.st.lt;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import gb.co.smavis.st.lt.app.ModeLabels;
import gb.co.smavis.st.lt.app.SmavisApp;
import gb.co.smavis.st.lt.utils.AppLog;
import gb.co.smavis.st.lt.utils.BackPressGuard;
import gb.co.smavis.st.lt.utils.ConfigFetchTask;
import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.DrawerMenuItem;
import gb.co.smavis.st.lt.utils.NavListAdapter;
import gb.co.smavis.st.lt.utils.NoticeManager;
import gb.co.smavis.st.lt.utils.PrefsHelper;
import gb.co.smavis.st.lt.utils.SmartCard;
import gb.co.smavis.st.lt.utils.StringTriple;
import gb.co.smavis.st.lt.view.ConfirmDialog;
import gb.co.smavis.st.lt.view.MessageDialog;
import gb.co.smavis.st.lt.view.ObservableScrollListener;
import gb.co.smavis.st.lt.view.ObservableScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SmaTouchActivity extends AppCompatActivity implements ObservableScrollListener
{

    boolean forceExit = false;
    private boolean firstRun = true;

    /**
     * Three parallel arrays of ten row views, filled in bindViews; index i of each holds the type,
     * amount and running balance of record i.
     */
    private TextView[] typeTxts;
    private TextView[] amountTxts;
    private TextView[] balanceTxts;
    private TextView cardBalanceTxt;

    LinearLayout cardTitleLayout;
    private LinearLayout recordButtonLayout;
    private LinearLayout recordHideLayout;
    private LinearLayout downCardLayout;
    private LinearLayout downButtonLayout;

    LinearLayout circleCardBalLayout;
    private LinearLayout circleTagCardLayout;

    FrameLayout circleLayout;
    private FrameLayout downLayout;

    private Button nfcBtn;
    private Button guideBtn;
    private Button showRecordBtn;

    private TextView cardNoTxt;
    private TextView cardNameTxt;

    private TextView circleCardNoTxt;
    private TextView circleCardNameTxt;

    private TextView recordCntTxt;

    private NfcAdapter nfcAdapter;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private PendingIntent pendingIntent;

    private BackPressGuard backPressHandler;

    Toolbar toolbar;
    private TextView toolbarTitle;

    private int[] menuTitleIds = {R.string.notice, R.string.guide, R.string.set_nfc};
    private int[] menuIconIds = {R.drawable.icn_notice, R.drawable.icn_guide, R.drawable.icn_nfc};

    private int nfcSwitchOnIcon = R.drawable.icn_nfc_switch_on;
    private int backIcon = R.drawable.icn_back;

    private DrawerLayout drawerLayout;
    private ListView navList;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Pool of background drawables from which setRandomBackground picks one each time a card is
     * shown.
     */
    private int[] backgroundImages;
    ObservableScrollView scrollView;
    private ImageView viewerImg;
    /**
     * Top of downLayout, captured in onWindowFocusChanged once layout positions are valid.
     */
    int offset = 0;
    /**
     * Bottom edge of the viewer image. updateTitleOnScroll pins the title bar once the scroll
     * position reaches it. It stays 0 until the first window focus change.
     */
    private int viewerBottom = 0;

    private SmartCard smartCard;

    private ConfirmDialog confirmDialog;
    private MessageDialog messageDialog;

    private SmavisApp app;

    private GoogleApiClient googleApiClient;

    /**
     * Converts the hex field with DeviceUtils.hexToInt, then groups thousands with "#,##0" and
     * appends the R.string.won text after a space. For example, a parsed value of 1234567 is shown
     * as "1,234,567" followed by that text.
     */
    private String formatBalance(String hex)
    {
        int iBal = DeviceUtils.hexToInt(hex);

        DecimalFormat formatter = new DecimalFormat("#,##0");
        return formatter.format(iBal) + " " + getString(R.string.won);
    }

    /**
     * Index 1 and index 2 open WebViewActivity with a "title" extra of 1 or 2. Index 3 opens the
     * system NFC settings and starts no activity. Any other index, such as the drawer's 0 and 4
     * ids, does nothing here.
     */
    void startNextActivity(int index)
    {
        AppLog.logDebug("SmaTouchActivity", "nextActivity type=" + index);
        Intent main = null;

        switch (index)
        {
        case 1: // main_guide
            main = new Intent(this.getApplicationContext(), WebViewActivity.class);
            main.putExtra("title", 1);
            break;
        case 2: // bbs
            main = new Intent(this.getApplicationContext(), WebViewActivity.class);
            main.putExtra("title", 2);

            break;
        case 3: // nfc settings
            DeviceUtils.openNfcSettings(this);
            break;
        default:
            break;
        }

        if (main != null)
        {
            // CLEAR_TOP with SINGLE_TOP reuses an existing WebViewActivity instead of stacking a
            // second one, and the zero transition removes the switch animation.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * The span covers the whole text: orange when the text equals the R.string.load label, black
     * otherwise. The result is appended, so any earlier text in the view stays.
     */
    private void appendColoredText(TextView tv, String text)
    {
        int start = 0;

        SpannableStringBuilder coloredString = new SpannableStringBuilder(text);

        if (text.equals(getString(R.string.load)))
        {
            coloredString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_orange)), start, coloredString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            coloredString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_txt_black)), start, coloredString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.append(coloredString);

    }

    private void showMessageDialog(String message, int mode)
    {
        messageDialog = new MessageDialog(this, message, mode);
        messageDialog.show();
    }

    /**
     * Each call replaces the stored dialog reference. The dismiss and cancel listeners get this
     * activity so they can act on the screen once the user answers.
     */
    private void showConfirmDialog(String message, String okay, String cancel)
    {
        confirmDialog = new ConfirmDialog(this, message, okay, cancel);
        confirmDialog.setOnDismissListener(new SmaTouchDismissListener(this));
        confirmDialog.setOnCancelListener(new SmaTouchCancelListener(this));
        confirmDialog.show();
    }

    /**
     * Each record is taken as a string whose chars 0-2 are a type code, 2-10 the amount and 10-18
     * the balance, each field 8 hex chars. A record shorter than 18 chars throws in substring; the
     * catch prints it, and rows already filled stay filled. Nothing is shown unless a card type is
     * given.
     */
    private void showRecordList(String cardType, ArrayList recList)
    {
        try
        {
            if ((cardType != null && cardType.length() != 0) && (recList != null || recList.size() != 0))
            {
                // The count shown is capped at 10, matching the ten row views. For example, 14
                // records show "10" and fill rows 0 to 9.
                recordCntTxt.setText(getString(R.string.rec_comment1) + " " + (recList.size() < 10 ? Integer.toString(recList.size()) : "10")
                    + getString(R.string.rec_comment2));

                for (int i = 0; i < (recList.size() > 10 ? 10 : recList.size()); i++)
                {
                    // The card type is passed along because SmartCard maps the two-character code
                    // to a label per card type.
                    String trType = SmartCard.getTransTypeName(getApplicationContext(), cardType, recList.get(i).toString().substring(0, 2));
                    String amount = formatBalance(recList.get(i).toString().substring(2, 10));
                    String balance = formatBalance(recList.get(i).toString().substring(10, 18));
                    balanceTxts[i].setText(balance);
                    amountTxts[i].setText(amount);
                    // The type label is appended, not set, so this relies on
                    // showCardInfoLayout(false) having cleared typeTxts before a new card is
                    // shown.
                    appendColoredText(typeTxts[i], trType);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The drawer toggle handles the toolbar's navigation icon first; other items go to the
        // default handling.
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navi_drawer);

        // main_fragment is inflated into the drawer's content container before bindViews, because
        // bindViews looks up its views by id.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout macroContainer = (LinearLayout) findViewById(R.id.main_nav_layout);
        inflater.inflate(R.layout.main_fragment, macroContainer);

        // The cast needs the manifest's application class to be SmavisApp, or onCreate fails here.
        app = (SmavisApp) getApplicationContext();
        smartCard = new SmartCard(getApplicationContext());
        backPressHandler = new BackPressGuard(this);

        // This must come after app is assigned: bindViews ends with showCardInfoLayout(false),
        // which calls app.clearCardInfo.
        bindViews();

        DeviceUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_navy_trnsp));
        String mode = ModeLabels.getModeLabel(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.app_name) + mode);
        setSupportActionBar(toolbar);
        // The title is shown in the custom toolbar_title view, so the action bar's own title is
        // turned off to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle =
                new SmaTouchDrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        ArrayList<DrawerMenuItem> drawerItems = new ArrayList<DrawerMenuItem>();
        // The integer first arguments of the notice, guide and NFC entries (2, 1, 3) are the
        // indexes startNextActivity handles. The back entry (0) and home entry (4) fall to its
        // default case.
        drawerItems.add(new DrawerMenuItem(0, R.drawable.icn_back, "", 0, ""));
        drawerItems.add(new DrawerMenuItem(4, R.drawable.icn_home, getString(R.string.home), 0, ""));
        drawerItems.add(new DrawerMenuItem(2, R.drawable.icn_notice, getString(R.string.notice), R.drawable.icn_new,""));
        drawerItems.add(new DrawerMenuItem(1, R.drawable.icn_guide, getString(R.string.guide), 0, ""));
        drawerItems.add(new DrawerMenuItem(3, R.drawable.icn_nfc,
                getString(R.string.set_nfc), 0, getString(R.string.turn_off)));

        NavListAdapter menu = new NavListAdapter(this, drawerItems, drawerLayout);
        navList = (ListView) findViewById(R.id.main_nav_list);
        navList.setAdapter(menu);

        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // SINGLE_TOP makes a tag scanned while this activity is on top arrive in onNewIntent
        // instead of creating a new instance.
        Intent intent = new Intent(this.getApplicationContext(), SmaTouchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try
        {
            // The wildcard MIME type lets the filter match any tag data. The checked exception is
            // rethrown unchecked so a bad type stops onCreate instead of leaving dispatch half set
            // up.
            techFilter.addDataType("*/*");
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            throw new RuntimeException("fail", e);
        }

        IntentFilter ndefFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try
        {
            ndefFilter.addDataType("*/*");
        }
        catch (IntentFilter.MalformedMimeTypeException e)
        {
            throw new RuntimeException("fail", e);
        }

        intentFilters = new IntentFilter[]{techFilter, ndefFilter};
        // Each inner array is a separate alternative, so a tag exposing any one of NfcA, NfcB or
        // Ndef is dispatched here.
        techLists = new String[][]{new String[]{NfcA.class.getName()}, new String[]{NfcB.class.getName()}, new String[]{Ndef.class.getName()}};

        // Any device language other than "zh" marks Chinese as unsupported and shows a notice
        // dialog. It is set before a launching tag is read, since the read checks it.
        if (!DeviceUtils.getLanguage(getApplicationContext()).equals("zh"))
        {
            app.setChineseSupported(Boolean.valueOf(false));
            showMessageDialog(getString(R.string.supported_chinese), 2);
        }
        else
        {
            app.setChineseSupported(Boolean.valueOf(true));
        }

        // When a tag discovery launched the activity, the tag is read at once. A failed read is
        // only printed, and the screen stays in the empty state bindViews set.
        Intent callIntent = getIntent();
        if (callIntent != null)
        {
            String action = callIntent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
            {
                Tag tag = (Tag) callIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                try
                {
                    smartCard.readBalance(tag);
                    handleCardTag();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
            {
                Tag tag = (Tag) callIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                try
                {
                    smartCard.readBalance(tag);
                    handleCardTag();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // The config fetch runs only with a network connection; nothing here retries it later.
        if (DeviceUtils.isNetworkConnected(getApplicationContext()))
        {
            ConfigFetchTask cfgTask = new ConfigFetchTask(this);
            cfgTask.execute();
        }

        // Listeners are attached only after bindViews and the toolbar lookup, since they use
        // nfcBtn, guideBtn, showRecordBtn and toolbarTitle.
        bindClickListeners();

        // The client is only built here; onStart connects it and onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncing after the restored state is applied makes the toolbar icon match whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about configuration changes so its icon stays correct after a
        // rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy()
    {
        AppLog.logWarning("SmaTouchActivity", "onDestroy() called.");
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        AppLog.logWarning("SmaTouchActivity", "onNewIntent() called.");

        if (intent != null)
        {
            try
            {
                // The previous card and rows are cleared first, so a failed read leaves a blank
                // screen rather than the last card's data.
                showCardInfoLayout(false);
                String action = intent.getAction();
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action))
                {
                    // Unlike onCreate, which takes EXTRA_TAG from the intent directly, this path
                    // gets the tag through SmartCard.
                    Tag tag = smartCard.getTagFromIntent(intent);
                    smartCard.readBalance(tag);
                    handleCardTag();
                }
                else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
                {
                    Tag tag = smartCard.getTagFromIntent(intent);
                    smartCard.readBalance(tag);
                    handleCardTag();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause()
    {
        AppLog.logWarning("SmaTouchActivity", "onPause() called.");

        super.onPause();
        try
        {
            if (nfcAdapter != null)
            {
                // Foreground dispatch must be turned off before the activity leaves the
                // foreground; onResume turns it back on.
                nfcAdapter.disableForegroundDispatch(this);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        backPressHandler.handleBackPress();
    }

    @Override
    protected void onResume()
    {
        AppLog.logWarning("SmaTouchActivity", "onResume() called.");

        super.onResume();
        try
        {
            // When the smatouch "exit" preference is set, card data is cleared and the app exits,
            // and foreground dispatch is not enabled.
            if (PrefsHelper.getBooleanPref("smatouch", "exit", getApplicationContext()))
            {
                app.clearCardInfo();

                DeviceUtils.exitApp(this);
            }
            else
            {
                TextView txtCtrl = (TextView) navList.findViewById(R.id.item_txt);
                // The NFC state number drives three things: the drawer toggle style, a prompt, and
                // which bottom button shows. State 0 shows the nfc_unsupported toast. State 1
                // shows the nfc_off confirm dialog unless the checked_nfc preference is already
                // true.
                int nfcState = DeviceUtils.getNfcState(getApplicationContext());

                DeviceUtils.applyToggleStyle(nfcState, txtCtrl, getApplicationContext());

                if (nfcState == 0)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.nfc_unsupported), Toast.LENGTH_SHORT).show();
                }
                else if (nfcState == 1)
                {
                    if (!PrefsHelper.getBooleanPref("smatouch", "checked_nfc", getApplicationContext()))
                    {
                        showConfirmDialog(getString(R.string.nfc_off), getString(R.string.set_nfc), getString(R.string.later));
                    }
                }

                updateNewBadge();
                updateNfcButtons(nfcState);

                if (nfcAdapter != null)
                {
                    // Enabling dispatch on every resume gives this activity first claim on
                    // matching tags while it is visible.
                    nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * States 0 and 1 show the NFC button, and state 2 shows the guide button. Any other value
     * leaves both unchanged. INVISIBLE keeps each button's space, so the layout does not shift.
     */
    private void updateNfcButtons(int state)
    {

        try
        {
            switch (state)
            {
            case 0:
            case 1:
                nfcBtn.setVisibility(View.VISIBLE);
                guideBtn.setVisibility(View.INVISIBLE);
                break;
            case 2:
                nfcBtn.setVisibility(View.INVISIBLE);
                guideBtn.setVisibility(View.VISIBLE);
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When stuck, the title bar gets a top margin and height equal to the toolbar's height, so it
     * sits just below the toolbar. For example, a 56px toolbar gives a 56px margin and a 56px bar.
     * Otherwise its height is set to 0, which collapses it.
     */
    private void adjustCardTitleLayout(boolean stuck)
    {

        if (stuck)
        {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cardTitleLayout.getLayoutParams();
            p.setMargins(0, toolbar.getHeight(), 0, 0);
            p.height = toolbar.getHeight();
            cardTitleLayout.setLayoutParams(p);
        }
        else
        {
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cardTitleLayout.getLayoutParams();
            p.setMargins(0, 0, 0, 0);
            p.height = 0;
            cardTitleLayout.setLayoutParams(p);
        }
    }

    /**
     * Expanded hides the record button row, shows the hide row and pins the title bar; collapsed
     * does the reverse.
     */
    final void setRecordExpanded(boolean expanded)
    {

        if (expanded)
        {
            recordButtonLayout.setVisibility(View.INVISIBLE);
            recordHideLayout.setVisibility(View.VISIBLE);
            adjustCardTitleLayout(true);
        }
        else
        {
            recordButtonLayout.setVisibility(View.VISIBLE);
            adjustCardTitleLayout(false);
            recordHideLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void updateNewBadge()
    {
        try
        {
            // Shows the "new" badge on the notice item only while new notice ids are stored.
            boolean isNotices = PrefsHelper.hasStringSet("smatouch", "new_bbs_id", getApplicationContext());
            // If the badge view is not found in the list, the badge is left as it is.
            ImageView iv = (ImageView) navList.findViewById(R.id.item_new);

            if (navList != null && iv != null)
            {
                if (!isNotices)
                {
                    iv.setVisibility(View.INVISIBLE);
                }
                else
                {
                    iv.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Exactly one of the two circle layouts is visible: the balance view for a read card, the tag
     * prompt otherwise.
     */
    private void setCircleCardVisible(boolean isTagCard)
    {

        if (isTagCard)
        {
            circleCardBalLayout.setVisibility(View.VISIBLE);
            circleTagCardLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            circleCardBalLayout.setVisibility(View.INVISIBLE);
            circleTagCardLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews()
    {
        viewerImg = (ImageView) findViewById(R.id.viewer_img);

        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        nfcBtn = (Button) findViewById(R.id.nfc_btn);
        guideBtn = (Button) findViewById(R.id.guide_btn);
        showRecordBtn = (Button) findViewById(R.id.show_record_btn);

        cardNoTxt = (TextView) findViewById(R.id.card_no_txt);
        recordCntTxt = (TextView) findViewById(R.id.record_cnt_txt);

        cardNameTxt = (TextView) findViewById(R.id.card_name_txt);
        cardBalanceTxt = (TextView) findViewById(R.id.card_balane_txt);

        circleCardNoTxt = (TextView) findViewById(R.id.circle_card_no_txt);
        circleCardNameTxt = (TextView) findViewById(R.id.circle_card_name_txt);

        cardTitleLayout = (LinearLayout) findViewById(R.id.card_title_layout);

        downCardLayout = (LinearLayout) findViewById(R.id.down_card_layout);
        downButtonLayout = (LinearLayout) findViewById(R.id.down_button_layout);

        recordHideLayout = (LinearLayout) findViewById(R.id.record_hide_layout);
        recordButtonLayout = (LinearLayout) findViewById(R.id.record_button_layout);

        circleCardBalLayout = (LinearLayout) findViewById(R.id.circle_cardbal_layout);
        circleTagCardLayout = (LinearLayout) findViewById(R.id.circle_tagcard_layout);

        downLayout = (FrameLayout) findViewById(R.id.down_layout);

        circleLayout = (FrameLayout) findViewById(R.id.circle_layout);

        // This activity receives scroll callbacks, and over-scroll glow is disabled so the scroll
        // position never goes past its bounds.
        scrollView.setScrollViewListener(SmaTouchActivity.this);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        backgroundImages = new int[]{R.drawable.img_bg_photo_kor1, R.drawable.img_bg_photo_kor2, R.drawable.img_bg_photo_kor3,
                R.drawable.img_bg_photo_kor4, R.drawable.img_bg_photo_kor5, R.drawable.img_bg_photo_kor6, R.drawable.img_bg_photo_kor7,
                R.drawable.img_bg_photo_kor8, R.drawable.img_bg_photo_kor9, R.drawable.img_bg_photo_kor10, R.drawable.img_bg_photo_kor11,
                R.drawable.img_bg_photo_kor12};

        // The background is picked only after viewerImg and backgroundImages are both set.
        setRandomBackground();

        typeTxts = new TextView[10];

        int[] typeIds =
                new int[]{R.id.type0, R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6, R.id.type7, R.id.type8, R.id.type9};

        for (int i = 0; i < typeIds.length; i++)
        {
            typeTxts[i] = (TextView) findViewById(typeIds[i]);
        }

        balanceTxts = new TextView[10];

        int[] balanceIds =
                new int[]{R.id.balance0, R.id.balance1, R.id.balance2, R.id.balance3, R.id.balance4, R.id.balance5, R.id.balance6, R.id.balance7,
                        R.id.balance8, R.id.balance9};

        for (int i = 0; i < balanceTxts.length; i++)
        {
            balanceTxts[i] = (TextView) findViewById(balanceIds[i]);
        }
        amountTxts = new TextView[10];

        int[] amountIds =
                new int[]{R.id.amount0, R.id.amount1, R.id.amount2, R.id.amount3, R.id.amount4, R.id.amount5, R.id.amount6, R.id.amount7, R.id.amount8,
                        R.id.amount9};
        for (int i = 0; i < amountTxts.length; i++)
        {
            amountTxts[i] = (TextView) findViewById(amountIds[i]);
        }

        // The screen starts in the empty state. scrollView must already be bound, since this call
        // posts a scroll reset to it.
        showCardInfoLayout(false);
    }

    private void bindClickListeners()
    {

        nfcBtn.setOnClickListener(new SmaTouchInfoClickListener(this));
        guideBtn.setOnClickListener(new SmaTouchTabClickListener(this));
        showRecordBtn.setOnClickListener(new SmaTouchRefreshClickListener(this));
        toolbarTitle.setOnClickListener(new SmaTouchHideClickListener(this));
    }

    private void setRandomBackground()
    {
        // Math.random is in [0, 1), so with twelve images the index is 0 to 11. For example, 0.999
        // times 12 is 11.988, which truncates to 11.
        int rand = (int) (Math.random() * backgroundImages.length);
        viewerImg.setBackgroundResource(backgroundImages[rand]);
    }

    private void scheduleScrollReset()
    {
        // Posting with a 100 ms delay lets the pending layout pass finish before the scroll
        // position is reset.
        scrollView.postDelayed(new SmaTouchScrollTopRunnable(this),100);
    }

    final void scheduleScrollUpdate()
    {
        scrollView.postDelayed(new SmaTouchLayoutRunnable(this), 100);
    }

    private void updateTitleOnScroll()
    {
        // Before the first window focus viewerBottom is 0, so any scroll position pins the title.
        if(scrollView.getScrollY()>= viewerBottom)
        {
            adjustCardTitleLayout(true);
        }
        else
        {
            adjustCardTitleLayout(false);
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY)
    {
        // A downward scroll that starts between 5px and the image height expands the records. For
        // example, oldY 20 with a 400px image expands them and schedules a layout update. An
        // upward scroll only re-checks whether the title should stay pinned.
        if (y >= oldY)
        {
            if (oldY > 5 && oldY < viewerImg.getHeight())
            {
                setRecordExpanded(true);

                scheduleScrollUpdate();
            }
        }
        else
        {
            updateTitleOnScroll();
        }
    }

    private void showCardHistory()
    {
        try
        {
            NoticeManager noticeService = new NoticeManager();
            StringTriple params = new StringTriple();

            // The center id, card number and pay type are taken from the shared app state read by
            // the latest tag; the second argument is passed as null.
            params.setFirst(app.getIdCenter());
            params.setSecond(app.getCardNo());
            params.setThird(app.getPayType());

            noticeService.showMatchingCards(params, null, this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private boolean showCardInfo()
    {

        // The card number, name and balance must all be non-null before anything is shown. The
        // balance text is shown as stored, without formatBalance.
        String deviceId = app.getCardNo();
        String cardName = app.getCardName();
        String balance = app.getBalance();

        if (deviceId != null && cardName != null && balance != null)
        {
            // The masked number is written to both the header and the circle views.
            String maskedId = DeviceUtils.maskSerial(deviceId);

            cardNoTxt.setText(maskedId);
            cardNameTxt.setText(cardName);

            circleCardNoTxt.setText(maskedId);
            circleCardNameTxt.setText(cardName);
            cardBalanceTxt.setText(balance);

            ArrayList recList = app.getRecords();
            // deviceId is reused here to hold the card type passed to showRecordList.
            deviceId = app.getCardType();

            // A null or empty list, or one starting with "REC_ERR", returns false, so
            // handleCardTag skips the card layout even though the header text is already set. A
            // leading "REC_NONE" marker is removed and a toast shown, and the method returns true
            // with whatever rows remain.
            if (recList != null)
            {
                if (recList.size() == 0)
                {
                    return false;
                }

                if (recList.get(0).toString().equals("REC_ERR"))
                {
                    return false;
                }

                if (recList.get(0).toString().equals("REC_NONE"))
                {
                    recList.remove(0);
                    Toast.makeText(getApplicationContext(), getString(R.string.rec_none), Toast.LENGTH_LONG).show();
                }

                showRecordList(deviceId, recList);

                return true;
            }
        }

        return false;
    }

    private void startScaleAnimation()
    {
        Animation zoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.y_scale_down);
        Animation zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.y_scale_up);

        circleLayout.startAnimation(zoomOut);
        // The scale-up animation is handed to the listener, which runs it after the scale-down
        // ends.
        zoomOut.setAnimationListener(new SmaTouchAnimationListener(this, zoomIn));
    }

    private void handleCardTag()
    {
        try
        {
            // Animation, a new background, the card layout and the history lookup happen only when
            // showCardInfo succeeds.
            if (showCardInfo())
            {
                startScaleAnimation();
                setRandomBackground();
                showCardInfoLayout(true);
                showCardHistory();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Both branches schedule a scroll reset to the top. The hide branch also clears the shared
     * card info and every row view; showRecordList relies on this because it appends type labels.
     */
    public void showCardInfoLayout(boolean show)
    {
        AppLog.logWarning("SmaTouchActivity", "showCardInfoLayout() called.. : " + (show ? "true" : "false"));

        scheduleScrollReset();

        if (show)
        {
            setCircleCardVisible(true);
            setRecordExpanded(false);
            adjustCardTitleLayout(false);
            downCardLayout.setVisibility(View.VISIBLE);
            downButtonLayout.setVisibility(View.GONE);
        }
        else
        {
            app.clearCardInfo();
            cardNoTxt.setText("");
            cardNameTxt.setText("");

            circleCardNoTxt.setText("");
            circleCardNameTxt.setText("");
            cardBalanceTxt.setText("");

            setCircleCardVisible(false);

            for (int i = 0; i < typeTxts.length; i++)
            {
                typeTxts[i].setText("");
                amountTxts[i].setText("");
                balanceTxts[i].setText("");
            }

            downButtonLayout.setVisibility(View.VISIBLE);
            downCardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart()
    {
        AppLog.logWarning("SmaTouchActivity", "onStart() called.");

        super.onStart();
        // The client connects before the view action starts. onStop builds the same action so the
        // end call matches this start.
        googleApiClient.connect();

        Uri APP_URI = Uri.parse("android-app://gb.co.smavis.st.lt/http/host/path");
        Uri WEB_URL = Uri.parse("http://host/path");
        Action viewAction =
                Action.newAction("http://schema.org/ViewAction", "Main Page", WEB_URL, APP_URI);

        AppIndex.AppIndexApi.start(googleApiClient, viewAction);
    }

    @Override
    public void onStop()
    {
        AppLog.logWarning("SmaTouchActivity", "onStop() called.");
        super.onStop();

        Uri APP_URI = Uri.parse("android-app://gb.co.smavis.st.lt/http/host/path");
        Uri WEB_URL = Uri.parse("http://host/path");
        Action viewAction =
                Action.newAction("http://schema.org/ViewAction", "Main Page", WEB_URL, APP_URI);

        // The view is ended before disconnecting, while the client is still usable.
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);
        googleApiClient.disconnect();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Layout positions are read here because views have been measured and placed by the time
        // the window gains focus; each focus change refreshes them.
        offset = downLayout.getTop();
        viewerBottom = viewerImg.getBottom();
        super.onWindowFocusChanged(hasFocus);
    }
}
