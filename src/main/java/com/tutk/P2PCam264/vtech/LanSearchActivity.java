/*
 * Searches the local network for cameras on a background thread and lists each one found by UID
 * and IP. Tapping an entry opens AddDeviceActivity with that UID under "SCAN_RESULT". SearchThread
 * fills the shared results list, and SearchResultListAdapter reads that same list to build the
 * rows. The searching flag stops the refresh button from starting a second search while one runs.
 * A search starts once in onCreate and again on each refresh tap after the previous one has ended.
 */
package com.tutk.P2PCam264.vtech;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

public class LanSearchActivity extends Activity
{
    private ListView listView;
    private ProgressBar progressBar;
    private SearchResultListAdapter listAdapter;

    /**
     * Shared between SearchThread, which clears and fills it, and the adapter, which reads it. The
     * adapter is told to refresh only after the thread has finished filling it.
     */
    private List<SearchResult> results = new ArrayList<SearchResult>();
    /**
     * Starts true because onCreate launches a search straight away. It is set back to false only
     * on the UI thread, once the results are on screen.
     */
    private boolean searching = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        ActionBar ab = getActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.titlebar);



        ((TextView)findViewById(R.id.bar_text)).setText(getText(R.string.txt_lan_search));

        ImageButton btnRefresh=(ImageButton)findViewById(R.id.bar_right_imgBtn);

        btnRefresh.setBackgroundResource(R.drawable.btn_refresh_switch);
        btnRefresh.setVisibility(View.VISIBLE);

        btnRefresh.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Taps during a running search are ignored. The flag is set before the thread
                // starts, so a quick double tap starts only one search.
                if(!searching)
                {
                    searching = true;
                    // The list stays hidden behind the progress bar until SearchThread posts its
                    // results.
                    listView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    new SearchThread().start();
                }
            }
        });

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lan_search);

        listView = (ListView)findViewById(R.id.lvLanSearch);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        listAdapter = new SearchResultListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent().setClass(LanSearchActivity.this, AddDeviceActivity.class);
                Bundle bundle = new Bundle();
                // The row position indexes results directly, because the adapter maps each row to
                // the list entry at the same index.
                bundle.putString("SCAN_RESULT", results.get(position).uid);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        new SearchThread().start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is acted on, and it is passed up to this screen's caller before closing.
        // Any other result leaves this screen open so another device can be picked.
        switch(resultCode)
        {
        case RESULT_OK:
            setResult(RESULT_OK);
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        boolean ret = false;
        switch(keyCode)
        {
        // Back closes the screen with the right-slide animation, the reverse of the left-slide
        // used when the add screen opens.
        case KeyEvent.KEYCODE_BACK:
            ret = false;
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            break;

        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }
        return ret;
    }

    private class SearchThread extends Thread
    {
        @Override
        public void run()
        {
            searching = true;
            // Old entries are removed first, so a refresh replaces the list instead of appending
            // to it.
            results.clear();

            st_LanSearchInfo[] found = Camera.SearchLAN();
            // A null or empty array leaves the list empty. The UI is still switched back below, so
            // the refresh button works again.
            if(found!=null && found.length>0)
            {
                for(int i = 0; i < found.length; i++)
                {
                    // trim() drops leading and trailing whitespace and NUL characters from the
                    // converted arrays. The port is stored with each result.
                    results.add(new SearchResult(new String(found[i].UID).trim(), new String(found[i].IP).trim(), found[i].port));
                }
            }

            // View changes must run on the UI thread. Because searching is cleared only here,
            // refresh stays blocked until the list is visible again.
            runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    if(listAdapter!=null)
                    {
                        listAdapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);

                        searching = false;
                    }
                }
            });
        }
    }

    private class SearchResultListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return results.size();
        }

        @Override
        public Object getItem(int position)
        {
            return results.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SearchResult result = results.get(position);
            ViewHolder holder = null;
            // Rows are recycled. The ViewHolder caches both TextViews, so findViewById runs only
            // when a row is first inflated.
            if(convertView == null)
            {
                convertView = View.inflate(getApplicationContext(), R.layout.search_device_result, null);
                holder = new ViewHolder();
                holder.uid = (TextView)convertView.findViewById(R.id.uid);
                holder.ip = (TextView)convertView.findViewById(R.id.ip);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            if(holder!=null)
            {
                holder.uid.setText(result.uid);
                holder.ip.setText(result.ip);
            }

            return convertView;
        }

        public final class ViewHolder
        {
            public TextView uid;
            public TextView ip;
        }
    }

    private class SearchResult
    {
        public String uid;
        public String ip;
        public int port;

        public SearchResult(String uid, String ip, int port)
        {
            this.uid = uid;
            this.ip = ip;
            this.port = port;
        }
    }
}
