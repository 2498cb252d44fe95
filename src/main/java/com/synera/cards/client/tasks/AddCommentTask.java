/*
 * Posts a comment with a message and an image path for a card through the repository on the
 * background thread. The server's reply string is wrapped in a Bundle tagged "addcomments" for the
 * TaskCallback.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardUtils;

public class AddCommentTask extends ClientApiTask {
	
	public AddCommentTask(Context context, TaskCallback listener){
		super(context, listener);
	}	
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.runInBackground((Bundle[])params);
	}
	
	@Override
	protected Bundle runInBackground(Bundle...bundles){
		String cardId = bundles[0].getString("card_id");
    	String msg = bundles[0].getString("msg");
    	String image = bundles[0].getString("image");
		
		String result = api.addCardComment(cardId, msg, image);
				
		Bundle res = new Bundle();
		// Only an exact "Success" reply sets status true and deletes the image file. Any other
		// reply keeps the file and is passed back under "msg".
		if(result.contentEquals("Success")){
			res.putBoolean("status", true);		
			CardUtils.deleteFile(image);
		}else{
			res.putBoolean("status", false);
		}
		res.putString("task", "addcomments");
		res.putString("msg", result);
		
		return res;
	}

}
