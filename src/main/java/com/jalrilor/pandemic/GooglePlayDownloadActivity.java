package com.jalrilor.pandemic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Runs before the game when the build needs an expansion file: with the file in place it starts
 * the game with the extras it was given, else it says which file is missing.
 */
public class GooglePlayDownloadActivity extends Activity 
{
	/**
	 * True when the build names a main expansion file (R.string.main_expansion_name).
	 */
	public static boolean needExpansionPack(Context context)
	{
		return !context.getString(R.string.main_expansion_name).isEmpty();
	}
	
	/**
	 * The path of the expansion file in the app's OBB folder.
	 */
	public static String getAPKExpansionFile(Context context, String apkExpansionFileName)
	{
		return new File(context.getObbDir(), apkExpansionFileName).getPath();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		String obbFilePath = getAPKExpansionFile(this, getString(R.string.main_expansion_name));
		if (new File(obbFilePath).isFile())
		{
			Intent gameIntent = new Intent(this, Pandemic.class);
			gameIntent.putExtras(getIntent());
			startActivity(gameIntent);
			finish();
		}
		else
		{
			TextView statusText = new TextView(this);
			statusText.setText(getString(R.string.expansion_missing, obbFilePath));
			setContentView(statusText);
		}
	}
}
