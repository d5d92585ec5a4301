package com.meldavo.licenses;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LicenseFragment extends DialogFragment {

    public LicenseFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.license_fragment_layout, container, false);
        try {
            List<LicenseItem> licenseItems = parseLicenseItems(
                    readJsonFromRaw(getActivity(), R.raw.licenses));
            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append("");
            for (LicenseItem item: licenseItems) {
                sbBuilder.append(item.getTitle());
                sbBuilder.append("\n\n");
                sbBuilder.append("Copyright (C) " + item.getCopyright());
                sbBuilder.append("\n\n");
                sbBuilder.append(item.getText());
                sbBuilder.append("\n\n\n\n");
            }
            TextView licenseText = (TextView) view.findViewById(R.id.license_text);
            licenseText.setText(sbBuilder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, not only at creation, so it is restored after
        // returning from another screen.
        getActivity().setTitle(LocalizationManager.getString("Licenses"));
    }

    /**
     * Copies the resource into memory one byte at a time and decodes it with the platform default
     * charset. If an IOException occurs, the bytes read so far are returned, which may be an empty
     * string.
     */
    public static String readJsonFromRaw(Context context, int raw) {
        int i;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = context.getResources().openRawResource(raw);
            while ((i = inputStream.read()) != -1) {
                byteArrayOutputStream.write(i);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    public static ArrayList<LicenseItem> parseLicenseItems(String jString)
            throws Exception {
        ArrayList<LicenseItem> list = new ArrayList<LicenseItem>();
        // Null or empty input gives an empty list without any parsing.
        if (!TextUtils.isEmpty(jString)) {
            // The input must be a JSON object holding an array under the key "licences" (spelled
            // this way). If the key is absent, org.json throws a JSONException, which reaches the
            // caller.
            JSONArray array = JSONObjectInstrumentation.init(jString).getJSONArray(
                    "licences");
            JSONArray itemsArray = new JSONArray();
            // Copying starts at index 1, so the first array entry is never shown. For example, an
            // array of 3 entries yields 2 items.
            for (int i = 1; i < array.length(); i++) {
                itemsArray.put(array.get(i));
            }
            for (int j = 0; j < itemsArray.length(); j++) {
                JSONObject menuItemObject = itemsArray.getJSONObject(j);
                String title = menuItemObject.getString("title");
                String copyright = menuItemObject.getString("copyright");
                String text = menuItemObject.getString("text");
                LicenseItem menuItem = new LicenseItem(title, copyright, text);
                list.add(menuItem);
            }
        }
        return list;
    }
}
