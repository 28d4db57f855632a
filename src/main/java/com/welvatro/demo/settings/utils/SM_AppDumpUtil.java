/*
 * Builds one ZIP archive on a background task from the app's data directory, three fixed paths
 * under external storage, generated metrics and config JSON, and a logcat capture, then hands the
 * result to a callback on the main thread. createZipDumpAsync stores the context in a static field
 * that zipMetrics and zipConfig read later, so it must be set before they run. zipFolders walks
 * directory trees recursively and asks a FileTypeFilterArray whether to keep each file. Every
 * source is written as one entry by zipStream. Most per-item errors are logged and skipped, so a
 * true result does not mean every entry was written.
 */
package com.welvatro.demo.settings.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.welvatro.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the application's data directory, related external storage files,
 * metrics, config info and logcat output into a single dump file.
 */
public class SM_AppDumpUtil {
    /**
     * Set by createZipDumpAsync and read by zipMetrics and zipConfig on the background thread.
     * Because it is static, a later call replaces it for any task still running.
     */
    private static Context sContext;

    /**
     * Receives the task's Boolean result on the main thread, after the background work has
     * finished.
     */
    public interface ZipCompletionCallback{
        void onPostExecute(Boolean success);
    }


    /**
     * Does app data dump as ZIP file asynchronously
     * @param filetype_filters Allows filtering of specific file types
     * @param filename Target ZIP file name
     * @param context
     * @param completionCallback ZIP file creation completion callback
     */
    public static void createZipDumpAsync(final FileTypeFilterArray filetype_filters, String filename, Context context,
                                          final ZipCompletionCallback completionCallback){
        sContext = context;
        // The data directory is read on the calling thread and passed to the task as strings[0].
        String baseDir = context.getApplicationInfo().dataDir;
        AsyncTask<String, Void, Boolean> zipGenTask = new AsyncTask<String, Void, Boolean> (){

            @Override
            protected Boolean doInBackground(String ... strings) {
                try {
                    // The indices follow the array built at the execute call below: index 0 is the
                    // data directory and index 1 is the target file name.
                    String filename = strings[1];
                    String path = strings[0];
                    Log.d("", "Creating dump file " + filename);
                    // The output is opened before any source is read. If it cannot be created, the
                    // FileNotFoundException reaches the IOException branch and the task yields
                    // false.
                    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(filename));
                    // Entries appear in the archive in call order: data directory, external
                    // folders, the device-id file, then metrics.json, configInfo.json and
                    // logcat.log.
                    zipFolders(zip, path, filetype_filters);
                    zipFolders(zip, new File(Environment.getExternalStorageDirectory(), "cm").getPath(), filetype_filters);
                    // This single file is added without consulting the filters. If it is absent,
                    // zipFile logs the error and the dump continues.
                    zipFile(zip, new File(Environment.getExternalStorageDirectory(), "cm_device_id").getPath());
                    zipFolders(zip, new File(Environment.getExternalStorageDirectory(), ".com.welvatro.cache").getPath(), filetype_filters);
                    zipMetrics(zip);
                    zipConfig(zip);
                    zipLogcat(zip);
                    // close writes the ZIP central directory; without it the output is not a
                    // readable archive.
                    zip.close();

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    Log.e("", "IOException creating zip file" + ioe);
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("", "Exception creating zip file" + e);
                    return false;
                }
                return true;
            }


            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // A null callback is accepted, and the result is then dropped.
                if (completionCallback != null){
                    completionCallback.onPostExecute(aBoolean);
                }
            }
        };
        zipGenTask.execute(new String[]{baseDir, filename});
    }

    /**
     * Each entry is named by the file's canonical absolute path, so the archive mirrors device
     * paths. A missing root adds nothing. The filter also sees directories: a directory whose
     * canonical path matches a disallowed pattern is skipped together with its whole subtree.
     */
    private static void zipFolders(ZipOutputStream out, String basePath, final FileTypeFilterArray filetype_filters){
        try{
            File root = new File(basePath);
            if(root.exists()){
                File[] files = root.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        boolean accept = true;
                        // A file that vanished after listing keeps accept true and passes the
                        // filter.
                        if(file.exists()){
                            accept = filetype_filters.isTypeAllowed(file);
                            if(!accept){
                                try {
                                    // A failure to resolve the path only loses this log line; the
                                    // file is still excluded.
                                    Log.d("", "Excluding "+file.length()+" byte file from zip: " + file.getCanonicalPath());
                                } catch (IOException ioe) {}
                            }
                        }
                        return accept;
                    }
                });

                // listFiles returns null when the path cannot be listed, so the null check ends
                // the loop without any entries.
                for(int i = 0; files != null && i < files.length; i++) {
                    if(files[i].isDirectory()) {
                        Log.d("", "Adding folder to zip: " + files[i].getCanonicalPath());
                        // The recursion passes the canonical path, so nested entries also carry
                        // resolved absolute names.
                        zipFolders(out, files[i].getCanonicalPath(), filetype_filters);
                    } else {
                        Log.d("", "Adding file to zip: " + files[i].getCanonicalPath());
                        try{
                            FileInputStream in = new FileInputStream(files[i]);
                            zipStream(out, in, files[i].getCanonicalPath());
                            in.close();
                        }catch(IOException e){
                            Log.e("", "Error adding file to zip: " + e.getMessage()+" "+files[i].getCanonicalPath());
                        }
                    }
                }
            }
        }catch(IOException e){
            // Reached when a canonical-path lookup outside the inner try fails. The walk of this
            // folder stops there, and entries already written stay in the archive.
            Log.e("", "Error adding folder to zip: " + e.getMessage()+" "+basePath);
        }
    }

    /**
     * The entry is named by the canonical path. A missing file throws FileNotFoundException here,
     * which is logged, and nothing is written.
     */
    private static void zipFile(ZipOutputStream out, String filename) {
        try{
            Log.d("", "Adding file to zip: " +filename);
            File file = new File(filename);
            FileInputStream in = new FileInputStream(file);
            zipStream(out, in, file.getCanonicalPath());
            in.close();
        }catch(IOException e){
            Log.e("", "Error in zipFile" + e);
        }
    }

    private static void zipMetrics(ZipOutputStream out){
        try{
            Log.d("", "Adding metrics.json to zip: ");
            // Relies on sContext having been set by createZipDumpAsync. getBytes uses the platform
            // default charset, which is UTF-8 on Android.
            String json = SettingsMetrics.toJsonString(sContext);
            InputStream in_stream = new ByteArrayInputStream(json.getBytes());
            String filename = "metrics.json";
            zipStream(out, in_stream, filename);
            in_stream.close();
        }catch(IOException ioe){
            // Logged at debug level, unlike the error level used by the other helpers.
            Log.d("", "Error in zipMetrics" + ioe);
        }
    }

    private static void zipConfig(ZipOutputStream out){
        try{
            Log.d("", "Adding configInfo.json to zip: ");
            // Same pattern as zipMetrics, with JSON generated by SettingsConfig.
            String json = SettingsConfig.toJsonString(sContext);
            InputStream in_stream = new ByteArrayInputStream(json.getBytes());
            String filename = "configInfo.json";
            zipStream(out, in_stream, filename);
            in_stream.close();
        }catch(IOException ioe){
            Log.d("", "Error in zipConfig" + ioe);
        }
    }

    static private void zipLogcat(ZipOutputStream out){
        try {
            // The -d flag dumps the current log buffer and exits instead of streaming, so the copy
            // loop in zipStream ends at end of stream. The threadtime format adds date, time and
            // thread ids to each line.
            Process proc = Runtime.getRuntime().exec("logcat -d -v threadtime");
            zipStream(out, proc.getInputStream(), "logcat.log");
            // The process is destroyed once its stdout has been copied into the entry.
            proc.destroy();
        } catch (IOException ioe) {
            Log.e("", "Error in zipLogcat" + ioe);
        }
    }

    /**
     * dump the src stream into the 'out' stream with zipped entry name of 'name'
     * @param out
     * @param src
     * @param name
     */
    private static void zipStream(ZipOutputStream out, InputStream src, String name){
        try{
            // putNextEntry throws a ZipException, which is an IOException, for a name already
            // written. The catch then logs it and drops this source.
            ZipEntry entry = new ZipEntry(name);
            out.putNextEntry(entry);
            // A 1 MiB buffer is allocated for each entry. read returns -1 at end of stream; the
            // loop also stops if a read returns 0.
            byte[] bump_area = new byte[1024*1024];
            while(true) {
                int num_read = src.read(bump_area);
                if(num_read > 0){
                    out.write(bump_area, 0, num_read);
                }else{
                    break;
                }
            }
            out.closeEntry();
        }catch(IOException e){
            Log.e("", "Error in zipStream" + name + " " + e);
        }
    }


    /**
     * canonical_path_match is a regular expression that must match the whole canonical path, as
     * required by String.matches. Only filters with type_allowed false have any effect in
     * isTypeAllowed.
     */
    public static class FileTypeFilter{
        /**
         * Values are stored as given, and nothing checks that the pattern compiles. A bad pattern
         * surfaces later as an exception that isTypeAllowed catches and logs.
         */
        public FileTypeFilter(String name, String canonical_path_match, boolean type_allowed) {
            this.name = name;
            this.canonical_path_match = canonical_path_match;
            this.type_allowed = type_allowed;
        }

        public String name;
        public String canonical_path_match;
        public boolean type_allowed;

    }

    public static class FileTypeFilterArray {
        /**
         * Simple wrapper around an array of file type filters
         */

        public FileTypeFilterArray(FileTypeFilter[] fileTypeFilters) {
            this.fileTypeFilters = fileTypeFilters;
        }

        /**
         * Held by reference. getNames and getIsAllowedArray assume it is non-null, while get
         * tolerates null.
         */
        FileTypeFilter[] fileTypeFilters;

        /**
         * getNames and getIsAllowedArray return parallel arrays in filter order. For filters (A,
         * false) and (B, true) they give names [A, B] and allowed [false, true].
         */
        public String[] getNames(){
            String[] names = new String[fileTypeFilters.length];
            int i = 0;
            for(FileTypeFilter fileTypeFilter:fileTypeFilters) {
                names[i++] = fileTypeFilter.name;
            }
            return names;
        }

        public boolean[] getIsAllowedArray(){
            boolean[] allowed_array = new boolean[fileTypeFilters.length];
            int i = 0;
            for(FileTypeFilter fileTypeFilter:fileTypeFilters) {
                allowed_array[i++] = fileTypeFilter.type_allowed;
            }
            return allowed_array;
        }

        /**
         * Returns null instead of throwing when the array is null or the index is out of range.
         */
        public FileTypeFilter get(int index){
            if(fileTypeFilters != null && index >= 0 && index < fileTypeFilters.length){
                return fileTypeFilters[index];
            }
            return null;
        }

        /**
         * Returns false only when a filter with type_allowed false matches the whole canonical
         * path; in every other case it returns true. For example, a disallowed pattern .*\.log
         * rejects /data/x/a.log but not /data/x/a.log.1. A pattern that throws is logged and
         * skipped. A path that cannot be resolved is allowed.
         */
        public boolean isTypeAllowed(File file){
            // if file path match success and type is disallowed then return false
            try {
                String canonical_path = file.getCanonicalPath();
                for(FileTypeFilter fileTypeFilter: fileTypeFilters){
                    try {
                        if(!fileTypeFilter.type_allowed && canonical_path.matches(fileTypeFilter.canonical_path_match)) {
                            return false;
                        }
                    }catch(Exception e){
                        Log.e("", "Exception matching '" + fileTypeFilter.canonical_path_match + "' in '"+canonical_path +"' "+ e.getMessage());
                    }
                }

            } catch (IOException e) {
                Log.e("", "Exception in  isTypeAllowed " + e.getMessage());
            }
            return true;
        }
    }
}
