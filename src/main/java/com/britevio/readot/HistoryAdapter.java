/*
 * Feeds a RecyclerView from a list of HistoryItem entries, with one inflated history_item row per
 * entry. onCreateViewHolder inflates a row and wraps it in a HistoryViewHolder that caches the
 * row's views. onBindViewHolder casts the holder back and hands it to bindItem, which fills the
 * texts, tags the action views with the entry id, resets and wires the expandable row menu, and
 * highlights the filter text. The list and the filter are set only through the constructors, so a
 * new filter needs a new adapter. Item ids are the positions.
 */
package com.britevio.readot;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * Holds the caller's list by reference, so the count and each bind read whatever that list
     * holds at the time.
     */
    private ArrayList<HistoryItem> items;
    /**
     * An empty string turns highlighting off; the one-argument constructor leaves it empty.
     */
    String filter= "";

    public HistoryAdapter(ArrayList<HistoryItem> items)
    {
        this.items=items;
    }
    public HistoryAdapter(ArrayList<HistoryItem> items, String filter)
    {
        this.items=items;
        this.filter=filter;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHistoryViewHolder makes every holder, whatever the view
        // type.
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * Public so it can also be called directly; position must be a valid index into items.
     */
    public void bindItem(final HistoryViewHolder holder, final int position)
    {
        final HistoryItem item = items.get(position);
        holder.dataText.setText(item.getData());
        holder.stampText.setText(item.getStamp());
        // The entry id goes into an invisible text view and into the tag of each action view, so a
        // click handler can tell which entry was tapped. hiddenText's tag holds the adapter
        // position instead.
        holder.hiddenText.setText(item.getId());
        holder.hiddenText.setTag(position);
        holder.deleteButton.setTag(item.getId());
        holder.shareButton.setTag(item.getId());
        holder.playButton.setTag(item.getId());
        holder.saveFileLayout.setTag(item.getId());
        // A recycled holder may come with another entry's menu open, so each bind starts closed.
        holder.menuLayout.setVisibility(View.GONE);
        holder.rowMenuButton.setImageResource(R.drawable.plus_history);

        // The listener is replaced on every bind and reads only the holder's views, so it acts on
        // whichever entry the holder shows now. It toggles the menu between GONE and VISIBLE and
        // swaps the icon to match: plus while closed, minus while open.
        holder.rowMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(holder.menuLayout.getVisibility() == View.VISIBLE)
                {
                    holder.menuLayout.setVisibility(View.GONE);
                    // Context.getDrawable exists only from Lollipop; older releases go through
                    // Resources.getDrawable.
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                        holder.rowMenuButton.setImageDrawable(holder.rowMenuButton.getContext().getDrawable(R.drawable.plus_history));
                    }else
                    {
                        holder.rowMenuButton.setImageDrawable(holder.rowMenuButton.getContext().getResources().getDrawable(R.drawable.plus_history));
                    }

                }else
                {
                    holder.menuLayout.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                        holder.rowMenuButton.setImageDrawable(holder.rowMenuButton.getContext().getDrawable(R.drawable.minus_history));
                    }else{
                        holder.rowMenuButton.setImageDrawable(holder.rowMenuButton.getContext().getResources().getDrawable(R.drawable.minus_history));
                    }
                }
            }
        });
        // Sizes are read in pixels from dimension resources and set again on each bind.
        holder.dataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.dataText.getResources().getDimension(R.dimen.normal_text));
        holder.stampText.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.stampText.getResources().getDimension(R.dimen.history_date));

        // The filter is matched in the text and stamp themselves, ignoring case.
        if(!filter.equalsIgnoreCase(""))
        {
            int startPos;
            int endPos;
            // Only the first occurrence is highlighted. Positions come from the text itself, not
            // a lower-cased copy, whose length can differ (a capital dotted I becomes two chars).
            Matcher match = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(item.getData());
            // For example, with filter "ab" and data "xABy", find gives start 1 and end 3, so
            // characters 1 and 2 get red text on a pale background.
            if(match.find())
            {
                startPos = match.start();
                endPos = match.end();

                // The spannable wraps the text just set from item.getData(), so the match indices
                // line up with it.
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.dataText.getText());
                spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#FFFBCC")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.dataText.setText(spanText);

            }
            // The stamp is searched the same way, whether or not the data matched, so both fields
            // can be highlighted at once.
            match = Pattern.compile(Pattern.quote(filter), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(item.getStamp());
            if(match.find())
            {
                startPos = match.start();
                endPos = match.end();

                Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.stampText.getText());
                spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(new BackgroundColorSpan(Color.parseColor("#FFFBCC")), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.stampText.setText(spanText);

            }
        }


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they name a slot in the list, not an entry, and change when
        // entries move.
        return position;
    }

    public HistoryViewHolder createHistoryViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // layout params from the XML are kept.
        View rowLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(rowLayout);
    }



    /**
     * Looks up each row view once, at creation, so later binds don't search the view tree again.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder
    {
        TextView dataText, stampText, hiddenText;
        ImageView playButton;
        ImageView deleteButton;
        ImageView shareButton, rowMenuButton;
        RelativeLayout saveFileLayout;
        LinearLayout menuLayout;

        public HistoryViewHolder(View v)
        {
            super(v);
            dataText = (TextView) v.findViewById(R.id.dataText);
            stampText = (TextView) v.findViewById(R.id.stampValue);
            hiddenText = (TextView) v.findViewById(R.id.hiddenField);
            playButton = (ImageView) v.findViewById(R.id.play);
            deleteButton = (ImageView) v.findViewById(R.id.deletebtn);
            shareButton = (ImageView) v.findViewById(R.id.sharebtn);
            rowMenuButton = (ImageView) v.findViewById(R.id.rowMenu);
            saveFileLayout = (RelativeLayout) v.findViewById(R.id.saveFileLayout);
            menuLayout = (LinearLayout) v.findViewById(R.id.menuLayout);
        }

    }

}
