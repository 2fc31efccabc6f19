/*
 * Turns typed or picked contact entries into inline chips: each committed entry is drawn as a
 * rounded bitmap in an ImageSpan, coloured by whether AdvETItemType recognises it. Text after the
 * last chip is pending input. Typing a separator, pressing Enter, Done or Next, or losing focus
 * commits it through appendSpan. Other edits filter contacts loaded on a worker thread and show
 * the matches in a ListPopupWindow. spanLength, spanKeys, spanEnds and values describe the chips
 * together, and creatingImg stops the text watcher from reacting while appendSpan rewrites the
 * text.
 */
package talteza.android.library.view.advedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.entity.BitmapSpan;
import talteza.android.library.entity.ContactInfo;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ThreadUtil;

public class AdvEditText extends EditText implements TextWatcher, AdapterView.OnItemClickListener {

    private boolean hasMeasured = false;
    /**
     * When growing text ends with any of these, afterTextChanged commits the pending input; each
     * of the six entries is checked.
     */
    private String[] splitStr = new String[]{",", ";", "，", "；", "，", "；"};
    private int txtColor = Color.WHITE;
    private int roundRectBgColor = Color.parseColor("#149AF3");
    private int errorRectBgColor = Color.parseColor("#FF4848");
    /**
     * True while appendSpan edits the text, so afterTextChanged ignores the changes appendSpan
     * itself causes.
     */
    private boolean creatingImg = false;
    /**
     * Length recorded in beforeTextChanged; afterTextChanged compares against it to tell insertion
     * from deletion.
     */
    private int beforeSize = 0;
    /**
     * Offset where pending input begins, normally the end of the last chip; text before it is
     * treated as committed.
     */
    private int spanLength = 0;
    public static final String VALUE_VALID = "true";
    public static final String VALUE_INVALID = "false";
    /**
     * Maps each chip's raw value to VALUE_VALID or VALUE_INVALID; a value already present here is
     * not added again.
     */
    private HashMap<String, String> values = new HashMap<>();
    /**
     * Key and end offset of each chip, in text order.
     */
    private ArrayList<String> spanKeys = new ArrayList<>();
    private ArrayList<Integer> spanEnds = new ArrayList<>();
    /**
     * Height in pixels applied by limitPopupwindowHeight(); otherwise the popup wraps its content.
     */
    private int listPopupMaxHeight = 220;
    private ArrayList<AdvETItemData> localContactData = new ArrayList<>();
    private AutoCompleteListAdapter adapter;
    private ListPopupWindow listPopupWindow;
    private String beforeStr;

    public AdvEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AdvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvEditText(Context context) {
        super(context);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        boolean isTouchEventConsumed = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //Set cursor to the last input always, in case cursor is on the AdvText backgroud or textSpan's background
            setSelection(getText().length());
        }
        return  isTouchEventConsumed;
    }

    private void init() {
        addTextChangedListener(this);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field commits whatever was typed after the last chip.
                if (!hasFocus)
                    inspectAndAppendSpan();
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done and Next commit pending input and return true, so the default
                // handling for that action is skipped.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    inspectAndAppendSpan();
                    return true;
                }
                return false;
            }
        });
        listPopupWindow = new ListPopupWindow(getContext());
        listPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        listPopupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        listPopupWindow.setVerticalOffset(0);
        listPopupWindow.setHorizontalOffset(0);
        listPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white));
        adapter = new AutoCompleteListAdapter(getContext());
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.setAnchorView(this);
        refreshLocalContactInfo();

        ViewTreeObserver vto = getRootView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Guarded so the width is set once, on the first pre-draw, from this field's
                // measured width.
                if (!hasMeasured) {
                    hasMeasured = true;
                    // 设置popupwindow大小
                    int w = getMeasuredWidth();
                    listPopupWindow.setWidth(w);
                    listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
                }
                return true;
            }
        });
    }

    /**
     * For a separator the last character is the separator, so it is left out. For example, with
     * spanLength 8 and text length 17, substring(8, 16) is taken. The empty check is skipped in
     * that case, so a lone separator yields an empty value, which the other overload simply
     * deletes.
     */
    private void appendSpan(boolean isVirtualKeySplit) {
        String totalString = getText().toString();
        if (!isVirtualKeySplit && (TextUtils.isEmpty(totalString) || spanLength == totalString.length()))
            return;
        String curStr = totalString.substring(spanLength, isVirtualKeySplit ? totalString.length()-1: totalString.length());
        appendSpan(new AdvETItemData(null, curStr));
    }

    public void inspectAndAppendSpan(){
        appendSpan(false);
    }

    /**
     * Deletes the pending text first so the chip takes its place. An empty value, or one already
     * in values, adds no chip and only moves spanLength to the new end. Otherwise the chip is
     * inserted and recorded in values, spanKeys and spanEnds.
     */
    public void appendSpan(AdvETItemData data) {
        creatingImg = true;

        getText().delete(spanLength, getText().length());
        if (TextUtils.isEmpty(data.value) || !TextUtils.isEmpty(values.get(data.value))) {
            spanLength = getText().length();
            creatingImg = false;
            return;
        }

        String showStr = TextUtils.isEmpty(data.display) ? data.value : data.display;

        // Valid means any AdvETItemType pattern matches, not only the email one; it picks both the
        // colour and the stored flag.
        boolean isValidEmail = data.valueValid();
        BitmapSpan span = createTextSpan(data.getIconResId(), showStr, getTextSize(), txtColor,
                isValidEmail ? roundRectBgColor : errorRectBgColor);

        appendTextSpan(span);
        values.put(data.value, isValidEmail ? VALUE_VALID : VALUE_INVALID);
        spanLength = getText().length();
        spanKeys.add(data.value);
        spanEnds.add(spanLength);
        creatingImg = false;
    }

    /**
     * Commits pending input first so it is included; the map returned is the field itself and
     * changes with later edits.
     */
    public HashMap<String, String> getValues() {
        inspectAndAppendSpan();
        return values;
    }

    /**
     * Inserts at the cursor, which is at the end because appendSpan has just deleted the trailing
     * text. The ImageSpan covers the whole string, so it draws as one image.
     */
    private void appendTextSpan(BitmapSpan span) {
        Editable editable = getText();
        int start = getSelectionStart();
        SpannableString spanPart = new SpannableString(span.string);
        spanPart.setSpan(new ImageSpan(getContext(), span.bitmap), 0,
                span.string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(start, spanPart);
        setText(editable);
        setSelection(start + spanPart.length());
    }

    /**
     * For text 100 wide and 40 high, the chip is 120 by 60 and the bitmap 140 by 80, with the
     * rounded rectangle from (10,10) to (130,70).
     */
    private BitmapSpan createTextSpan(int iconResId, String showStr, float textSize, int txtColor,
                                      int rectBgColor) {
        int padding = 10;
        int margin = 10;

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(txtColor);
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(showStr);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float fontHeight = (int) Math.ceil(fm.descent - fm.ascent);

        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setColor(rectBgColor);

        int iconWidth = 0;
        int imgWidth = (int) textWidth + padding * 2 + iconWidth; // 算一个图片的宽度包括字符宽度和padding宽度
        int imgHeight = (int) fontHeight + padding * 2;

        Bitmap bitmap = Bitmap.createBitmap(imgWidth + margin * 2, imgHeight + margin * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRoundRect(new RectF(margin, margin, imgWidth + margin,
                imgHeight + margin), margin, margin, rectPaint);

        // In that example, x = 70 - 50 = 20 centres the text horizontally, and the baseline at 40
        // + 10 = 50 places it near the vertical middle.
        canvas.drawText(showStr, // 将文本写在画布中心位置，x方向居中对其
                canvas.getWidth() / 2 - textWidth / 2, canvas.getHeight() / 2 + fontHeight / 4, textPaint);
        return new BitmapSpan(bitmap, showStr);
    }

    /**
     * Returns the input typed after the last chip, used as the search filter.
     */
    private String getTextFilterSpan() {
        String total = getText().toString();
        return total.substring(spanLength, total.length());
    }

    /**
     * localContactData stays empty until the worker result arrives, so search returns early and no
     * suggestions appear. Each contact adds up to two items, one for its email and one for its
     * mobile number, both showing the contact name.
     */
    private void refreshLocalContactInfo() {
        ThreadUtil.syncRun(new ThreadUtil.SyncInterface<List<ContactInfo>>() {
            @Override
            public List<ContactInfo> runInWorkThread() {
                return PhoneUtil.getLocalContactsList(getContext());
            }

            @Override
            public void workThreadIsDone(List<ContactInfo> resultInfo) {
                localContactData.clear();
                if(resultInfo != null && !resultInfo.isEmpty()) {
                    for(ContactInfo contact : resultInfo){
                        if(!TextUtils.isEmpty(contact.email)){
                            AdvETItemData item = new AdvETItemData();
                            item.display = contact.name;
                            item.value = contact.email;
                            localContactData.add(item);
                        }

                        if(!TextUtils.isEmpty(contact.mobileNumber)){
                            AdvETItemData item = new AdvETItemData();
                            item.display = contact.name;
                            item.value = contact.mobileNumber;
                            localContactData.add(item);
                        }
                    }
                }
            }
        }).startThread();
    }

    /**
     * Removes itself at the first global layout and does nothing else.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        beforeSize = arg0.length();
        beforeStr = arg0.toString();
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void afterTextChanged(Editable txt) {
        if (txt == null || creatingImg)
            return;

        // Clearing the text drops all chip records. The final branch then runs, because length 0
        // is not below spanLength 0, and search with an empty filter hides the popup.
        if (TextUtils.isEmpty(txt.toString())) {
            spanLength = 0;
            values.clear();
            spanKeys.clear();
            spanEnds.clear();
        }

        // Only growth counts, so deleting back to a separator commits nothing. Only the end of the
        // whole text is checked, which is where taps put the cursor.
        if (txt.length() > beforeSize && (txt.toString().endsWith(splitStr[0])
                || txt.toString().endsWith(splitStr[1]) || txt.toString().endsWith(splitStr[2])
                || txt.toString().endsWith(splitStr[3]) || txt.toString().endsWith(splitStr[4])
                || txt.toString().endsWith(splitStr[5]))) {
            appendSpan(true);
        } else if (txt.length() < beforeSize && txt.length() < spanLength) {
            // For example, with chips ending at 12 and 25, one deleted character leaves length 24.
            // spanLength becomes 24, the chip ending at 25 is popped from spanKeys, spanEnds and
            // values, and the chip ending at 12 stays.
            spanLength = txt.length();
            // Every chip ending after the new end of the text.
            while (!spanEnds.isEmpty() && spanEnds.get(spanEnds.size() - 1) > spanLength) {
                values.remove(spanKeys.remove(spanKeys.size() - 1));
                spanEnds.remove(spanEnds.size() - 1);
            }
        } else {
            // Any other edit re-filters suggestions from the pending input and shows the popup if
            // anything matched.
            search(getTextFilterSpan());
            showDropDown();
        }
    }

    /**
     * A case-sensitive substring test on the display name, then on the value; each item is added
     * at most once. No match, or an empty filter, empties the adapter and hides the popup.
     */
    private void search(String contentStr){

        if(localContactData.isEmpty()){
            return;
        }

        if(TextUtils.isEmpty(contentStr)) {
            adapter.clearDatas().notifyDataSetChanged();
            dismiss();
            return;
        }

        ArrayList<AdvETItemData> searchDatas = new ArrayList<>();
        for(AdvETItemData data : localContactData){
            if(!TextUtils.isEmpty(data.display) && data.display.contains(contentStr)){
                searchDatas.add(data);
            }else if(!TextUtils.isEmpty(data.value) && data.value.contains(contentStr)) {
                searchDatas.add(data);
            }
        }

        if(searchDatas.isEmpty()) {
            adapter.clearDatas().notifyDataSetChanged();
            dismiss();
        }else{
            adapter.refreshDataAndNotifyDataSetChanged(searchDatas);
        }

    }

    /**
     * Does nothing while the adapter is empty, so afterTextChanged can call it after every search.
     */
    public void showDropDown(){
        if(adapter.isEmpty()){
            return;
        }
        LogUtil.d("listPopupWindow->" + listPopupWindow.getWidth() + " " + listPopupWindow.getHeight() + " " + adapter.getCount());
        listPopupWindow.show();
    }

    /**
     * Acts only while the popup is showing. It also empties the adapter, so showDropDown shows
     * nothing until search refills it.
     */
    public void dismiss(){
        if(!listPopupWindow.isShowing()){
            return;
        }
        adapter.clearDatas();
        adapter.notifyDataSetChanged();
        listPopupWindow.dismiss();
    }

    public void limitPopupwindowHeight(){
        limitPopupwindowHeight(listPopupMaxHeight);
    }

    public void limitPopupwindowHeight(int height){
        listPopupWindow.setHeight(height);
    }

    /**
     * item点击事件通知
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // appendSpan deletes the typed filter text, so the chosen item's chip replaces it. The
        // chip shows the contact name and stores the email or number as its key.
        appendSpan((AdvETItemData) parent.getItemAtPosition(position));
        dismiss();
    }

    /**
     * Each row shows the item's display text above its raw value.
     */
    class AutoCompleteListAdapter extends BasicAdapter<AdvETItemData> {

        public AutoCompleteListAdapter(Context context){
            super(context);
        }

        @Override
        protected int setItemLayout() {
            return R.layout.item_advedittext_auto_complete;
        }

        @Override
        protected void bindData(View convertView, AdvETItemData data, int position) {
            TextView dpTxtV = (TextView) get(convertView, R.id.tv_display);
            TextView originalTxtV = (TextView) get(convertView, R.id.tv_value);

            dpTxtV.setText(data.display);
            originalTxtV.setText(data.value);
        }
    }
}
