/*
 * Shows a dialog for composing a tweet with a live character counter, and posts the text, or the
 * text with an attached file, through a jtwitter client. Calls depend on order. setDialogIds
 * inflates the layout and looks up the views, so it must come before setInitialText and
 * setTwitterClient, which use those views, and show comes last. setFile may be called any time
 * before the submit button is pressed, because the click checks mFile to choose between the
 * text-only background post and TweetWithPhotoTask.
 */
package com.quanovo.libv2.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanovo.libv2.util.Log;

import java.io.File;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;

public class TwitterPostDialog {

    private static final String TAG = "TwitterPostDialog";
    
    /**
     * The counter shows this minus the current text length and goes negative for longer text.
     */
    private static final int MAX_CHARS = 140;
    private final Dialog mPostDialog;
    private EditText mEditMessage;
    private TextView mTextCounter;
    private Button mButtonSubmit;
    /**
     * Set by setTwitterClient and read on background threads when posting.
     */
    private Twitter mTwitter;
    
    /**
     * Null selects a text-only post; otherwise TweetWithPhotoTask sends this file with the
     * message.
     */
    private File mFile;
    
    private final Context mContext;
    
    public TwitterPostDialog(Activity context) {
        mContext = context;
        mPostDialog = new Dialog(context);
        mPostDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトル表示の解除
    }
    
    public TwitterPostDialog setDialogIds(int contentView, 
                                          int imageView, 
                                          int editMessageId,
                                          int textCounterId,
                                          int closeButtonId,
                                          int postButtonId) {
        mPostDialog.setContentView(contentView);
        mPostDialog.findViewById(imageView);
        
        mEditMessage = (EditText) mPostDialog.findViewById(editMessageId);
        // The watcher is attached before any text is set, so later appends also update the
        // counter.
        mEditMessage.addTextChangedListener(mTextWatcher);
        mTextCounter = (TextView) mPostDialog.findViewById(textCounterId);
        mTextCounter.setText(String.valueOf(MAX_CHARS));
        
        mButtonSubmit = (Button) mPostDialog.findViewById(postButtonId);
        
        View closeButton = mPostDialog.findViewById(closeButtonId);
        // Closing only dismisses the dialog; nothing is posted or cleared.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPostDialog.dismiss();
            }
        });
        
        return this;
    }
    
    public TwitterPostDialog setInitialText(String text) {
        mEditMessage.append(text);
        // Moves the cursor to the start of the appended text.
        mEditMessage.setSelection(0);
        final String chars = String.valueOf(MAX_CHARS - mEditMessage.getText().toString().length());
        mTextCounter.setText(chars);
        return this;
    }
    
    public TwitterPostDialog setTwitterClient(Twitter twitter) {
        mTwitter = twitter;
        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The text is read when the button is pressed, not when the client was set.
                final String message = mEditMessage.getText().toString();
                
                if (mFile == null) {
                    // ダイアログを閉じてしまって、ポストしたというフィードバックを表示してもいい。
                    mPostDialog.dismiss();
                    // Text-only posts also run on a background thread, like the photo path.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            try {
                                mTwitter.setStatus(message);
                            } catch (TwitterException e) {
                                Log.e(TAG, e.getMessage(), e);
                                // Only a TwitterException gives FALSE and the warning toast; any
                                // other exception is logged and the task still returns TRUE.
                                return Boolean.FALSE;
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            return Boolean.TRUE;
                        }

                        @Override
                        protected void onPostExecute(Boolean posted) {
                            // The dialog was already dismissed before posting, so a failure shows
                            // only as a toast.
                            if (!posted) {
                                Toast.makeText(mContext,
                                        "2回続けて同じツイートをしようとしています。処理を中止します。",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute();
				}
                else {
					// The dialog stays open until TweetWithPhotoTask finishes and dismisses it.
					new TweetWithPhotoTask().execute(message);
                }
            }
        });
        return this;
    }
    
    public void show() {
        mPostDialog.show();
    }
    
    public void setFile(File file) {
        mFile = file;
    }
    
    /**
     * Only afterTextChanged does any work; the other two callbacks are empty.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            // For example, 150 characters shows -10.
            final String chars = "" + (MAX_CHARS - s.length());
            mTextCounter.setText(chars);
        }
    };
    
    /**
     * Runs the upload off the UI thread. The message comes in as the first parameter, and the file
     * is read from mFile as it stands when the task runs.
     */
    class TweetWithPhotoTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected String doInBackground(String... values) {
            // Ends as the sentinel "success" or as the caught exception's message, which may be
            // null; any value other than "success" triggers the toast.
            String result = "";
            final String message = values[0];
            try {
				mTwitter.updateStatusWithMedia(message, null, mFile);
				result = "success";
			} catch (TwitterException e) {
        		Log.e(TAG, e.getMessage(), e);
        		result = e.getMessage();
			}catch (Exception e) {
        		Log.e(TAG, e.getMessage(), e);
        		result = e.getMessage();
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
            //　ダイアログを閉じてしまって、ポストしたというフィードバックを表示してもいい。
            mPostDialog.dismiss();
            if (!"success".equals(result))  {
				Toast.makeText(mContext,
						"2回続けて同じツイートをしようとしています。処理を中止します。",
						Toast.LENGTH_LONG).show();
            }
        }
    }
 
}
