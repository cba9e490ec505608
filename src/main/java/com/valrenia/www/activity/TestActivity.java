package com.valrenia.www.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrenia.www.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestActivity extends CheckLoginActivity {
    private IWXAPI api;
    ImageView imageView;
    TextView tips;
    List<Integer> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        tips = (TextView) findViewById(R.id.tips);
        imageView = (ImageView) findViewById(R.id.imageView);
        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View view1 = imageView.getRootView();
                view1.setDrawingCacheEnabled(true);
                view1.buildDrawingCache();
                Bitmap bitmap = view1.getDrawingCache();
                imageView.setImageBitmap(bitmap);
            }
        });
        View view = imageView.getRootView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        imageView.setImageBitmap(bitmap);
    }

    private List<String> getLinkedURL(String input) {
        List<String> result = new ArrayList<>();
        final String REGEX = "[a-zA-Z]+://[^\\s]*";
        final Pattern P = Pattern.compile(REGEX);
        final Matcher M = P.matcher(input);
        while (M.find()) {
            result.add(M.group());
        }
        // Uses the same regex as the matcher, so placeholders appear in the same order as the
        // returned URLs.
        str = input.replaceAll(REGEX, "直达链接");
        return result;
    }

    private String str;

    public List<Integer> getIndex(final String inputText, String str, final List<String> links) {
        SpannableString ss = new SpannableString(inputText);
        //定义起始Index
        int startIndex = 0;
        //循环查找index
        while (inputText.indexOf(str, startIndex) != -1) {
            // Advancing startIndex by one rather than by str.length() also finds overlapping
            // occurrences.
            final int index = inputText.indexOf(str, startIndex);
            System.out.println("index:" + index);
            list.add(index);
            final int end = index + str.length();
            //设置ForegroundColorSpan
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                    index, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The clickable span covers the same range, draws red with no underline, and on click
            // finds this occurrence's position in list to log the link at that position, e.g. the
            // second placeholder logs links.get(1).
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(Color.parseColor("#ff0000"));
                    ds.setUnderlineText(false);//没有下环线
                }

                @Override
                public void onClick(View view) {
                    Log.d("demo_tag", links.get(list.indexOf(index)));
                }
            }, index, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Re-set on every pass with the spans added so far; LinkMovementMethod is needed for
            // ClickableSpan clicks to reach onClick.
            tips.setText(ss);
            tips.setMovementMethod(LinkMovementMethod.getInstance());
            startIndex = index + 1;
        }
        return list;
    }
}
