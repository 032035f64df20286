/*
 * Dispatches a typed keyword to the results activity of the selected channel, logs a matching
 * statistics event, and gives the search box a hint for that channel. The base class's doSearch
 * runs first. A channel outside the six checked here starts nothing.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;

import com.gartetor.scholarship.R;
import com.gartetor.util.StatWrapper;

public class SearchChannelActivity extends AbstractSearchChannelActivity {

    @Override
    public void doSearch(String keyWord) {
    	super.doSearch(keyWord);
        if (selectedChannel == CHANNEL_CHAPTER) {
            Intent intent = new Intent(this, SearchChapterActivity.class);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchChapter(this);
        } else if (selectedChannel == CHANNEL_BOOK) {
            Intent intent = new Intent(this, SearchBookActivity.class);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchBook(this);
        } else if (selectedChannel == CHANNEL_JOURNAL) {
            Intent intent = new Intent(this, SearchJournalActivity.class);
            // Only the journal search gets an explicit type extra. SearchBookActivity reads this
            // extra, and other screens fall back to its default of 0.
            intent.putExtra("type", 0);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchJournal(this);
        } else if (selectedChannel == CHANNEL_NEWSPAPER) {
            Intent intent = new Intent(this, SearchNewspaperActivity.class);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchNewspaper(this);
        } else if (selectedChannel == CHANNEL_THESIS) {
            Intent intent = new Intent(this, SearchThesisActivity.class);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchDissertation(this);
        } else if (selectedChannel == CHANNEL_VIDEO) {
            Intent intent = new Intent(this, SearchVideoActivity.class);
            startActivityWithAnim(intent, keyWord, selectedChannel);
            StatWrapper.onSearchVideo(this);
        }
    }

    @Override
    protected String getHintText() {
		// res stays 0 when the selected channel matches none of the six below.
		int res = 0;
        if (selectedChannel == CHANNEL_CHAPTER) {
			res = R.string.please_input_chapter_keyword;
		} else if (selectedChannel == CHANNEL_BOOK) {
			res = R.string.please_input_book_keyword;
		} else if (selectedChannel == CHANNEL_JOURNAL) {
			res = R.string.please_input_journal_keyword;
		} else if (selectedChannel == CHANNEL_NEWSPAPER) {
			res = R.string.please_input_newspaper_keyword;
        } else if (selectedChannel == CHANNEL_VIDEO) {
            res = R.string.please_input_video_keyword;
        } else if (selectedChannel == CHANNEL_THESIS) {
            res = R.string.please_input_thesis_keyword;
        }
    	return getString(res);
    }


}
