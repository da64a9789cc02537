/*
 * Lists search results as rows of a word and its translation, and when a row is tapped it notifies
 * the hosting context, then records that word in the search history table. The adapter holds three
 * parallel lists that share one position index. Each row's position is stored as a tag in
 * onBindViewHolder and read back in onClick. The history step either refreshes the date of an
 * existing row with that wordid or saves a new row, then trims the table once it reaches 100 rows.
 */
package com.talnovex.tljs.module.search.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.tables.SearchTable;

import java.time.LocalDate;
import java.util.ArrayList;

import org.litepal.LitePal;

public class SearchingRecyclerViewAdapter extends RecyclerView.Adapter<SearchingRecyclerViewAdapter.SearchItemViewHolder> implements View.OnClickListener {
    private ItemClickListener listener;
    private Context context;
    private ArrayList<String> wordList;
    private ArrayList<String> wordidList;
    private ArrayList<String> transList;

    /**
     * The context must implement ItemClickListener, or the cast throws ClassCastException during
     * construction. All three lists are read by position, so transList and wordid need at least as
     * many entries as wordList.
     */
    public SearchingRecyclerViewAdapter(Context context , ArrayList<String> wordList , ArrayList<String> transList , ArrayList<String> wordid) {
        this.context=context;
        this.wordidList=wordid;
        this.wordList=wordList;
        this.transList=transList;
        listener=(ItemClickListener)context;
    }

    @Override
    public SearchingRecyclerViewAdapter.SearchItemViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return new SearchItemViewHolder(LayoutInflater.from(context).inflate(R.layout.searching_module_recyclerview_item , parent , false));
    }

    @Override
    public void onBindViewHolder(SearchItemViewHolder holder,int position) {
        // The position is kept as a tag so the shared click handler can tell which row was tapped.
        holder.linearLayout.setTag(position);
        holder.searching_recyclerView_word.setText(wordList.get(position));
        // Line breaks become two spaces so a translation stays on one line; a two-line translation
        // shows its lines joined by two spaces.
        holder.searching_recyclerView_trans.setText(transList.get(position).replace("\n","  "));
    }

    @Override
    public int getItemCount() {
        return wordList.size();
    }

    @Override
    public void onClick(View view) {
        // The id check limits handling to the row layout, which is the only view the view holder
        // registers with this listener.
        if (view.getId()==R.id.searching_recyclerView_linearLayout){
            int i=(int)view.getTag();
            listener.onItemClicked(i);
            // The listener runs before the database work. An existing wordid only gets today's
            // date, in ISO form from LocalDate.toString, so its word and translation are not
            // rewritten.
            if (LitePal.isExist(SearchTable.class,"wordid = ?",wordidList.get(i))){
                ContentValues cv=new ContentValues();
                cv.put("date", LocalDate.now().toString());
                LitePal.updateAll(SearchTable.class,cv,"wordid = ?",wordidList.get(i));
            }

            else {
                SearchTable table=new SearchTable();
                table.setDate(LocalDate.now().toString());
                table.setWord(wordList.get(i));
                table.setTrans(transList.get(i));
                table.setWordId(wordidList.get(i));
                table.save();
            }
            // This runs after saving. At 100 or more rows, every row with the wordid of the row
            // returned by findFirst is removed. That brings a 100-row history back to 99 when that
            // wordid has a single row.
            if (LitePal.count(SearchTable.class)>=100){
                String id;
               SearchTable table=LitePal.findFirst(SearchTable.class) ;
                id=table.getWordId();
               LitePal.deleteAll(SearchTable.class,"wordid = ?",id);
            }
        }
    }
    public interface ItemClickListener{
        void onItemClicked(int pos);
    }
    public class SearchItem{
        String word;
        String trans;
        public String getWord(){
            return word;
        }
        public String getTrans(){
            return trans;
        }

    }
     public class SearchItemViewHolder extends RecyclerView.ViewHolder {
         TextView searching_recyclerView_word;
         TextView searching_recyclerView_trans;
         LinearLayout linearLayout;

         public SearchItemViewHolder(View itemView) {
             super(itemView);
             this.linearLayout = itemView.findViewById(R.id.searching_recyclerView_linearLayout);
             // The adapter itself handles clicks for every row, which is why onClick reads the
             // position from the view's tag.
             linearLayout.setOnClickListener(SearchingRecyclerViewAdapter.this);
             this.searching_recyclerView_word=itemView.findViewById(R.id.searching_recyclerView_word);
             this.searching_recyclerView_trans=itemView.findViewById(R.id.searching_recyclerView_trans);

         }
     }
}
