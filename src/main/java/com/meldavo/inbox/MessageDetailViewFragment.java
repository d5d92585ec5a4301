/*
 * Shows one inbox message with its title, date, text and optional detail image. The uuid is taken
 * from the meglink argument and the message is loaded from the database. Loading the view also
 * marks the message read. When the message has a meglink, a button sends that link back through
 * FragmentLauncher. onClick uses the message loaded in onCreateView. If no message was found, the
 * layout is returned unfilled and the button never gets a listener.
 */
package com.meldavo.inbox;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.inbox.message.Message;
import com.meldavo.inbox.message.MessageManager;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.database.MessageQueries;
import com.squareup.picasso.Picasso;

/**
 * Shows one inbox message (title, date, detail image and text) for a meglink ending in the
 * message's uuid, and marks it read. A message with a meglink gets a button that opens it.
 */
public class MessageDetailViewFragment extends BaseFragment {

    /**
     * Null when no message has the uuid.
     */
    private Message message;

    /**
     * Needed by the framework to recreate the fragment. The meglink then comes from the saved
     * arguments.
     */
    public MessageDetailViewFragment() {
    }

    /**
     * Kept in the arguments bundle so that it survives recreation.
     */
    public MessageDetailViewFragment(String meglink) {
        Bundle arguments = new Bundle();
        arguments.putString("meglink", meglink);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_detail_view_fragment, container, false);

        String meglink = getArguments().getString("meglink");
        String uuid = meglink.substring(meglink.lastIndexOf("/") + 1);
        message = MessageQueries.getInstance(getActivity()).getMessageFromUuid(uuid);
        if (message == null) {
            return view;
        }
        // Runs each time the view is created, so a recreated fragment marks the message read
        // again.
        MessageManager.getInstance(getActivity()).markMessageAsRead(uuid);

        ((TextView) view.findViewById(R.id.messageDetailTitle)).setText(message.getListViewTitle());
        ((TextView) view.findViewById(R.id.messageDetailDate)).setText(message.getFormattedDate(getActivity(), true));

        // The long text is preferred, and the short text is used when it is null or empty. Either
        // one is rendered as HTML.
        String body = TextUtils.isEmpty(message.getLongText()) ? message.getText() : message.getLongText();
        ((TextView) view.findViewById(R.id.messageDetailBody)).setText(body == null ? "" : Html.fromHtml(body));

        ImageView image = (ImageView) view.findViewById(R.id.messageDetailImage);
        if (!TextUtils.isEmpty(message.getDetailImage())) {
            // Made visible only here. Otherwise the view keeps whatever visibility the layout
            // gives it.
            image.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(message.getDetailImage()).into(image);
        }

        Button linkButton = (Button) view.findViewById(R.id.messageDetailLinkButton);
        if (!TextUtils.isEmpty(message.getMeglink())) {
            linkButton.setVisibility(View.VISIBLE);
            linkButton.setText(LocalizationManager.getString("show"));
            linkButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Uses the title from BaseFragment when set, else the localized inbox name.
            getActivity().setTitle(getTitle() != null ? getTitle() : LocalizationManager.getString("menu_section_general_messages_inbox"));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.messageDetailLinkButton) {
            FragmentLauncher.handleMeglink(getActivity(), "", message.getMeglink(), 0, null);
        } else {
            // Other clicks go to BaseFragment's handling.
            super.onClick(view);
        }
    }
}
