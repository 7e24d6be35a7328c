/*
 * Feeds the navigation drawer list. It builds a flat list of lines: a categories separator, one
 * line per active top, a users separator with one line per subscribed user when there are any,
 * then an app separator and five action lines. Each line is drawn either as a heading or as an
 * icon-and-label row. One position can be highlighted, and refreshList finds it again after each
 * rebuild by top id or user name. Once init has run, every database change rebuilds the lines
 * through onChanged.
 */
package net.ralvono.pbb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.ralvono.pbb.PBBTheme;
import net.ralvono.pbb.PirateApplication;
import net.ralvono.pbb.PirateCommon;
import net.ralvono.pbb.R;
import net.ralvono.pbb.models.TorrentTops;
import net.ralvono.pbb.models.UploaderDatabase;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class NavDrawerAdapter extends BaseAdapter implements UploaderDatabase.PirateDatabaseObserver {

    /**
     * Common shape of a drawer row. The four type codes are also the ListView view types, so they
     * must stay in the range 0 to getViewTypeCount() - 1.
     */
    public static abstract class SlideLine {
        public final static int TOP = 0;
        public final static int SEPARATOR = 1;
        public final static int ACTION = 2;
        public final static int USER = 3;

        public abstract Integer getType();
        public abstract String label();
        public abstract Integer icon();
    }

    /**
     * Replaced, never changed in place, on each rebuild; its indexes are the adapter positions.
     */
    private List<SlideLine> lines = new ArrayList<SlideLine>();
    /**
     * Adapter position of the highlighted row, or -1 for none. It is an index into lines, so it
     * must be worked out again whenever lines is rebuilt.
     */
    private int selectedPos = -1;
    /**
     * Set by init(); getLineView draws it behind the selected row.
     */
    private Drawable selectedBackground;


    @RootContext
    Context context;

    @Bean
    PirateCommon common;

    @App
    PirateApplication app;

    public NavDrawerAdapter() {
        super();
    }

    /**
     * Must run after context is injected, because it reads resources and builds the list. It also
     * follows the database, so that the user lines change with the subscriptions.
     */
    public void init() {
        selectedBackground = context.getResources()
                                    .getDrawable(R.color.holo_lightblue);

        refreshList();
        app.getDatabase().addObserver(this);
    }

    public void refreshList() {
        TorrentTops selectedTop = null;
        String selectedUser = null;
        // The selection is read from the old list before that list is replaced; after that, only
        // the top's id or the user's name identify it. Only top and user rows can keep a selection
        // across a rebuild.
        if (selectedPos != -1) {
            int type = getItemViewType(selectedPos);
            if (type == SlideLine.TOP) {
                TopLine top = (TopLine)lines.get(selectedPos);
                selectedTop = top.top;
            } else if (type == SlideLine.USER) {
                UserLine user = (UserLine)lines.get(selectedPos);
                selectedUser = user.user;
            }
        }
        lines = new ArrayList<SlideLine>();
        // The only separator given an action id, which makes it clickable through isEnabled.
        lines.add(new SeparatorLine(R.string.slidemenu_categories, "settings"));
        // Cleared here and set again only if the remembered top or user is still in the new list.
        selectedPos = -1;
        // pos is the index the next line will get; it starts at 1 because the categories separator
        // holds index 0. Example: with three active tops they sit at 1, 2 and 3, the users
        // separator takes 4 and the first user takes 5.
        int pos = 1;
        for (TorrentTops top : app.activeTops()) {
            lines.add(new TopLine(top));
            if (selectedTop != null && selectedTop.getId().equals(top.getId()))
                selectedPos = pos;
            pos++;
        }

        // generating users lines
        Set<String> users = app.getDatabase().getSubscriptions();
        // With no subscriptions the users heading is left out and pos is not advanced.
        if (users.size() > 0) {
            lines.add(new SeparatorLine(R.string.slidemenu_users));
            pos++;
        }
        for (String user : users) {
            lines.add(new UserLine(user));
            if (selectedUser != null && selectedUser.equals(user))
                selectedPos = pos;
            pos++;
        }
        lines.add(new SeparatorLine(R.string.slidemenu_appname));
        // Both branches add the same five actions; only the icon variant changes with the theme.
        if (lightIcon()) {
            lines.add(new ActionLine(R.string.menu_settings, R.drawable.action_settings_light, "settings"));
            lines.add(new ActionLine(R.string.menu_theme,    R.drawable.dramamasks_light, "theme"));
            lines.add(new ActionLine(R.string.slidemenu_updates,    R.drawable.globe_light,    "updates"));
            lines.add(new ActionLine(R.string.slidemenu_support,    R.drawable.globe_light,    "support"));
            lines.add(new ActionLine(R.string.menu_about,    R.drawable.action_about_light,    "about"));
        } else {
            lines.add(new ActionLine(R.string.menu_settings, R.drawable.action_settings, "settings"));
            lines.add(new ActionLine(R.string.menu_theme,    R.drawable.dramamasks,      "theme"));
            lines.add(new ActionLine(R.string.slidemenu_updates,    R.drawable.globe,    "updates"));
            lines.add(new ActionLine(R.string.slidemenu_support,    R.drawable.globe,    "support"));
            lines.add(new ActionLine(R.string.menu_about,    R.drawable.action_about,    "about"));
        }
    }

    /**
     * True for every theme except HOLO_DARK.
     */
    private boolean lightIcon() {
        return common.getTheme() != PBBTheme.HOLO_DARK;
    }

    /**
     * Inner, non-static classes, so label() can read the adapter's context and common.
     */
    public class ActionLine extends SlideLine {
        public int icon;
        public int name;
        public String actionId;

        /**
         * name and icon are resource ids; actionId names the action for whoever handles the click.
         */
        ActionLine(int name, int icon, String actionId) {
            this.name = name;
            this.icon = icon;
            this.actionId = actionId;
        }

        @Override
        public Integer getType() {
            return ACTION;
        }

        @Override
        public String label() {
            return context.getString(name);
        }

        @Override
        public Integer icon() {
            return icon;
        }

    }

    public class UserLine extends SlideLine {
        public String user;

        public UserLine(String user) {
            this.user = user;
        }

        @Override
        public Integer getType() {
            return USER;
        }

        @Override
        public String label() {
            return user;
        }

        /**
         * Matches lightIcon: the plain skull on HOLO_DARK, the light skull on any other theme.
         */
        @Override
        public Integer icon() {
            return common.getTheme() == PBBTheme.HOLO_DARK ? R.drawable.skull
                                                           : R.drawable.skull_light;
        }

    }

    public class TopLine extends SlideLine {
        public TorrentTops top;

        public TopLine(TorrentTops top) {
            this.top = top;
        }

        @Override
        public Integer getType() {
            return TOP;
        }

        @Override
        public String label() {
            // Example: a 48-hour top whose name resolves to "Music" gets the label "Music (48h)".
            String name = context.getString(top.getName());
            if (top.is48h())
                name += " (48h)";
            return name;
        }

        @Override
        public Integer icon() {
            return top.getImage(lightIcon());
        }

    }

    /**
     * A heading row. Without an action id it is disabled; with one it is clickable and shows its
     * icon view.
     */
    public class SeparatorLine extends SlideLine {
        public int label;
        public String actionId;

        public SeparatorLine(int label) {
            this(label, null);
        }

        public SeparatorLine(int label, String actionId) {
            this.label = label;
            this.actionId = actionId;
        }

        @Override
        public Integer getType() {
            return SEPARATOR;
        }

        @Override
        public String label() {
            return context.getString(label);
        }

        @Override
        public Integer icon() {
            return null;
        }

    }

    @Override
    public int getViewTypeCount() {
        // One view type per SlideLine code, so the ListView only reuses a row view for a row of
        // the same kind.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return lines.get(position).getType();
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same line can get a different id after a rebuild.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators are enabled only when they carry an action id; every other row is clickable.
        SlideLine line = lines.get(position);
        switch (line.getType()) {
            case SlideLine.SEPARATOR:
                return ((SeparatorLine)line).actionId != null;
        }


        return true;
    }

    private View getLineView(int position, SlideLine line, View convertView) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the layout params on the row layout's root are not
            // applied.
            convertView = inflater.inflate(R.layout.slidemenu_top_item, null);
        }

        AQuery query = new AQuery(convertView).id(android.R.id.text1);
        query.text(line.label());

        // Both branches are needed: a reused view may still carry the highlight of the row it
        // showed before.
        if (selectedPos == position) {
            convertView.setBackgroundDrawable(selectedBackground);
        } else {
            convertView.setBackgroundDrawable(null);
        }
        if (line.icon() != null) {
            Drawable icon = convertView.getResources()
                                       .getDrawable(line.icon());
            // setCompoundDrawables draws nothing unless the bounds are set; the 60 by 60 box is in
            // pixels.
            icon.setBounds(0, 0, 60, 60);
            TextView tw = (TextView)query.getView();
            tw.setCompoundDrawables(icon, null, null, null);
        }

        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideLine line = lines.get(position);

        // Top, action and user rows share one row layout; separators use their own layout.
        switch (getItemViewType(position)) {
            case SlideLine.ACTION:
            case SlideLine.TOP:
            case SlideLine.USER:
                convertView = getLineView(position, line, convertView);
              break;
            case SlideLine.SEPARATOR:
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.slidemenu_separator, null);
                }
                AQuery query = new AQuery(convertView).id(android.R.id.text1);
                SeparatorLine sepLine = (SeparatorLine)line;
                String text = context.getString(sepLine.label);
                // An empty label hides the text view rather than showing a blank heading.
                if (text != null && !"".equals(text)) {
                    query.text(text);
                } else {
                  query.gone();
                }
                // A recycled separator view keeps its icon visibility from its previous use, so the
                // icon is hidden or shown again for each separator.
                if (sepLine.actionId == null) {
                    new AQuery(convertView).id(android.R.id.icon).gone();
                } else {
                    new AQuery(convertView).id(android.R.id.icon).visible();
                }
              break;
        }

        return convertView;
    }

    /**
     * top is compared with each TopLine's id; the first match becomes selected, and with no match
     * the current selection stays.
     */
    public void setSelectedTop(String top) {
        for (int i = 0; i < lines.size(); i++) {
            if (getItemViewType(i) == SlideLine.TOP) {
                TopLine line = (TopLine)lines.get(i);
                if (line.top.getId().equals(top)) {
                    setSelectedPosition(i);
                    break;
                }
            }
        }
    }

    public void setSelectedPosition(int position) {
        selectedPos = position;
        // Redraws the rows so the old and new highlighted rows swap backgrounds.
        notifyDataSetChanged();
    }

    /**
     * A subscription changed: the lines are rebuilt, so that the user lines follow it.
     */
    @Override
    public void onChanged() {
        // refreshList alone redraws nothing; the notify call makes the ListView read the new
        // lines.
        refreshList();
        notifyDataSetChanged();
    }
}
