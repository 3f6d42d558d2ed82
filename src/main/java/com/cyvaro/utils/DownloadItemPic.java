/*
 * Downloads a list of picture files from one base URL into a folder under the public Downloads
 * directory, on a background thread. Creating the object starts the work: the constructor stores
 * the list and base URL, then launches the task. For each name, the task builds the target file
 * and skips names that resolve outside the folder. It also skips files already on disk. Otherwise
 * it streams the URL formed by the base plus the name into that file.
 */
package com.cyvaro.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cyvaro.base.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadItemPic {
String imageURL = "";
Context context;
List<String> itemPictureList;

public DownloadItemPic(Context context, List<String> itemPictureList, String imageURL) {
this.context = context;
this.itemPictureList = itemPictureList;
this.imageURL = imageURL;
// Fields must be assigned before this call, since doInBackground reads them from the worker
// thread.
new StoreItemsPic().execute();
}

//To Save item pictures in Phone
public class StoreItemsPic extends AsyncTask<Void, Void, Void> {

@Override
protected Void doInBackground(Void... params) {
//Item pictures downloading on Background
try {
File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsoluteFile(), Constant.PATH_ITEM_PIC);
if (!folder.exists()) { // create a new folder if not exist
folder.mkdirs();
}
for (int i = 0; i < itemPictureList.size(); i++) {
File pictureFile = new File(folder + "/" + itemPictureList.get(i));
// The separator is appended so a sibling folder sharing the prefix fails too; e.g. "../x.jpg"
// resolves to Downloads/x.jpg, which lacks the folder prefix, so it is logged and skipped.
if (!pictureFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
Log.e("TEST", "Invalid file name : " + itemPictureList.get(i));
continue;
}

if (!pictureFile.exists()) {
// A picture that fails is skipped, and its partial file removed so that it is fetched again.
try {
// Plain concatenation, so the base must already end with the separator the server expects: base
// ".../pics/" plus "a.jpg".
URL url = new URL(imageURL + itemPictureList.get(i));
URLConnection conection = url.openConnection();
conection.connect();
try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
OutputStream output = new FileOutputStream(pictureFile)) {
byte data[] = new byte[1024];
int count;

while ((count = input.read(data)) != -1) {
output.write(data, 0, count);
}
output.flush();
output.close();
input.close();
}
Log.d("TEST", "ProfilePic File Downloaded name : " + pictureFile);
} catch (Exception e) {
e.printStackTrace();
pictureFile.delete();
}
} else {
Log.e("TEST", "File exist : " + pictureFile.getAbsolutePath());
}
}
} catch (Exception e) {
// Failures outside a single picture, such as resolving canonical paths, end the whole loop.
e.printStackTrace();
}
return null;
}
}
}
