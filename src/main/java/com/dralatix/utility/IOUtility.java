/*
 * Static file helpers: writing strings, XML stubs and asset copies to disk, copying trees,
 * streaming input to files with progress callbacks, reading streams into strings, and building and
 * extracting zip archives. Downloaded documents are named by getUniqueFileNameForDownload, which
 * both getFilePath and isDocumentExistent use, so a saved file and a later lookup agree on the
 * name. unzipFile checks every entry with resolveZipEntry before writing it. Some methods throw
 * IOException, while others catch exceptions and report through their return value, such as false
 * or "".
 */
package com.dralatix.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dralatix.cardinalhealth.multievent2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.tools.log.QL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

public class IOUtility {

	public static final String TAG = IOUtility.class.getName();
	
	public static final String FOLDER_NAME = "/DralaTix/";
	
	/**
	 * The app's private data directory, built from the package name. It ends in "/" so relative
	 * names can be appended directly.
	 */
	public static final String store = "/data/data/"+Globals.CUSTOM.PACKAGE_NAME+"/";
	
	/**
	 * Writes a UTF-8 XML document holding one empty element named toWriteAbout to store +
	 * fileNamePath, so fileNamePath is relative and has no leading slash.
	 */
	public static final void writeToXml(String toWriteAbout,XmlSerializer serializer,String fileNamePath) throws IllegalArgumentException,  
    IllegalStateException, IOException{
		
		StringWriter writer = new StringWriter();
    	serializer.setOutput(writer);     		
        serializer.startDocument("UTF-8", true); 			
        serializer.startTag("", toWriteAbout); 			
        serializer.endTag("", toWriteAbout); 			
        serializer.endDocument(); 			
        String str = writer.toString();    
		
		// The file is opened only after serializing succeeded, and any existing content is
		// replaced.
		FileOutputStream fos = new FileOutputStream(store+fileNamePath);
        Writer out = new OutputStreamWriter(fos, "UTF-8");

        try {
                out.write(str);
        }
        finally {
                out.close();
        }
		
	}
	
	public static final void writeFileToExternal(Context context, String filePath){
	}
	
	/**
	 * Builds <external storage>/download/<pathToAsset> and returns whatever path
	 * writeFileFromAsset reports.
	 */
	public static final String writeAssetToExternal(Context context, String pathToAsset) throws IOException{
		File dir = Environment.getExternalStorageDirectory();
		String externalPath = dir.getPath() + "/download/" + pathToAsset;
		return writeFileFromAsset(context, pathToAsset, externalPath);   		
	}
	
	public static final String writeFileFromAsset(final Context context, String pathToAsset, String filePathToWriteTo) throws IOException{
		// The asset is opened first, so a missing asset throws before any directory or file is
		// created.
		InputStream myInput = context.getAssets().open(pathToAsset); 
		
		// An empty or null target falls back to store.
		if(TextUtils.isEmpty(filePathToWriteTo)){
			filePathToWriteTo = store;
		}
		File f = new File(filePathToWriteTo);
		if(!f.exists()){
			// mkdir creates only the last directory level, and its result is not checked.
			f.mkdir();
		}
		
		OutputStream myOutput = null;
		try {
			// The output path is filePathToWriteTo followed by pathToAsset with no separator
			// added, so the directory argument must end in "/", as store does.
			myOutput = new FileOutputStream(filePathToWriteTo+pathToAsset);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
		
			myOutput.flush();
		} finally {
			// Nested finally blocks close the input even if closing the output throws.
			try {
				if (myOutput != null) {
					myOutput.close();
				}
			} finally {
				myInput.close();
			}
		}
		
		return filePathToWriteTo+pathToAsset;
	}
	
	/**
	 * Recursive copy. A child directory is created with mkdir after its parent, so one level at a
	 * time is enough. Existing target files are overwritten.
	 */
	public static void copyFileOrDirectory(File source, File target) throws IOException {		
	    if (source.isDirectory()) {
	    	
	        if (!target.exists()) {
	            target.mkdir();
	        }
	        for (String child: source.list()) {	        	
	            copyFileOrDirectory(new File(source, child), new File(target, child));
	        }
	        
	    } else {
	    	
	    	InputStream in = new FileInputStream(source);
	    	try {
	    		OutputStream out = new FileOutputStream(target);
	    		try {
	    			byte[] buf = new byte[1024];
	    			int len;
	    			while((len = in.read(buf))>0){
	    				out.write(buf, 0, len);
	    			}
	    		} finally {
	    			out.close();
	    		}
	    	} finally {
	    		in.close();
	    	}
	    	   	
	    }
	    
	}
	
	/**
	 * Returns File.delete's result: false for a missing file or a non-empty directory.
	 */
	public static boolean deleteFile(String pathToFile){
		boolean result;
		
		File aFile = new File(pathToFile);
		
		result = aFile.delete();
		
		return result;
	}
	
	/**
	 * Deletes any existing file, then writes outputText with a trailing line separator.
	 * PrintStream hides write errors, so false comes only from createNewFile or opening the
	 * stream.
	 */
	public static boolean createTextFile(String pathToFile, String outputText) {
		boolean result;
		
		File aFile = new File(pathToFile);
		if (aFile.exists()) {
			aFile.delete();
		}
		try {
			aFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(aFile);
			PrintStream ps = new PrintStream(fos);
			ps.println(outputText);
			ps.close();
			
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	public static void writeContentsToFile(String fileLocation, String contents) throws IOException{
		
		File f = new File(fileLocation);
		// Marks the path for deletion when the VM exits. The write below replaces the file's
		// content using the default charset.
		f.deleteOnExit();
		
		FileWriter fw = new FileWriter(fileLocation);
		BufferedWriter out = new BufferedWriter(fw);
		

	    
	    out.write(contents);
	    out.close();
	    
	}
	
    /**
     * Reads until read returns 0 or less and decodes with the platform's default charset. The
     * stream is left open for the caller. A failure returns "", which looks the same as an empty
     * stream.
     */
    public static String getStreamContents(Context context, InputStream inputStream) {

    	try {
    	
	        ByteArrayOutputStream stringOutPut = new ByteArrayOutputStream();
	        byte[] buffer = new byte[1024];
	        int length;
	
	        while((length = inputStream.read(buffer)) > 0) {
	            stringOutPut.write(buffer, 0, length);
	        }
	
	        String s = new String(stringOutPut.toByteArray());
	        stringOutPut.close();
	        
	        return s;
	        
    	} catch (Exception e){
    		e.printStackTrace();
    		QL.tag(TAG).e(e.getMessage());
    		return "";
    	}
    }
    
    /**
     * Joins the bytes of every non-directory zip entry, in entry order, into one string. For
     * example, a.txt with "ab" and b.txt with "cd" give "abcd".
     */
    public static String uncompressStreamContents(Context context, InputStream inputStream) {

    	try {
    	    BufferedOutputStream dest = null;
	        ByteArrayOutputStream stringOutPut = new ByteArrayOutputStream();
	        final int BUFFER = 2048;
	     	int count;
	     	byte data[] = new byte[BUFFER];
	
	     	ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
	        ZipEntry entry;
	        while((entry = zis.getNextEntry()) != null) {
	           QL.tag(TAG).d("Extracting: " +entry);
	           if(entry.isDirectory()){
	        	   QL.tag(TAG).d("Skipping to directory: "+entry.getName());
	        	   continue;
	           }
	           // collect the entry contents in memory
	           dest = new BufferedOutputStream(stringOutPut, BUFFER);
	           while ((count = zis.read(data, 0, BUFFER)) != -1) {
	              dest.write(data, 0, count);
	              }
	              dest.flush();
	              // Closing dest also closes the ByteArrayOutputStream, but that close has no
	              // effect, so later entries can still be written to it.
	              dest.close();
	           }
	           zis.close();

	
	        String s = new String(stringOutPut.toByteArray());
	        
	        return s;
	        
    	} catch (Exception e){
    		e.printStackTrace();
    		QL.tag(TAG).e(e.getMessage());
    		return "";
    	}
    }
    
    /**
     * Callback interface for writeStreamTo to inform the 
     * caller about download progress
     */
    public interface IOUtilityWriteStreamCallback {
    	/**
    	 * writeCount is the running total of bytes written, not the size of the last chunk.
    	 * Throwing from here stops the write.
    	 */
    	void onFileWrite(int writeCount) throws Exception;
    	void onFileWriteCompleted();
    } 
	
    /**
     * Returns true on success. On any exception, including one from the callback, it closes the
     * output, deletes the partial file and returns false. onFileWriteCompleted runs in the finally
     * block either way. The caller keeps ownership of in.
     */
    public static boolean writeStreamTo(InputStream in, String pathToFile, IOUtilityWriteStreamCallback callback){
    	OutputStream out = null;
    	boolean result = true;
    	int writeCount = 0;
    	try{
    		out = new FileOutputStream(pathToFile);

    		byte[] buffer = new byte[1024];

    		int length;
    		// Stops when read returns 0 or -1.
    		while((length = in.read(buffer))>0){
    			out.write(buffer, 0, length);
    			writeCount += length;
    			if(callback!=null){
    				callback.onFileWrite(writeCount);
    			}
    		}

    		out.close();

    		
    	}catch(Exception e){
    		e.printStackTrace();
    		result = false;
    		try {
    			if(out!=null){
    				out.close();

    			}
    		}catch (Exception e1) {}

    		new File(pathToFile).delete();
    		
    	}finally{
    		if(callback!=null){
    			callback.onFileWriteCompleted();
    		}
    	}

    	return result;
    }
    
    @SuppressWarnings("resource")
	public static boolean unzipFile(String store, String location){
        final int BUFFER = 2048;
        boolean isExtracted = false;
        BufferedOutputStream dest = null;
        ZipInputStream zis = null;
        try {
           
           
        	// The trailing slash makes store + entryName a child path in resolveZipEntry.
        	if(!store.endsWith("/")){
        		store+="/";
        	}
           FileInputStream fis = new FileInputStream(location);
           zis = new ZipInputStream(new BufferedInputStream(fis));
           ZipEntry entry;
           
           while((entry = zis.getNextEntry()) != null) {
              System.out.println("");
              QL.tag(TAG).d("Extracting: " +entry);
              int count;
              byte data[] = new byte[BUFFER];
              // write the files to the disk
              if(entry.isDirectory()){
            	  QL.tag(TAG).d("Extracting to directory: "+entry.getName());
            	  // resolveZipEntry throws IOException for an entry outside store. The catch below
            	  // takes it and the method returns false.
            	  File f = resolveZipEntry(store, entry.getName());
            	  f.mkdirs();
            	  
              }else{
                File outFile = resolveZipEntry(store, entry.getName());
                // Parent directories are created here because a file entry can come before its
                // directory entry.
                outFile.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(outFile);
                dest = new BufferedOutputStream(fos, BUFFER);
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                   dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
                // Set to null so the finally block does not close the same stream again.
                dest = null;
              }
           }
           zis.close();
           isExtracted = true;
        } catch(FileNotFoundException e) {
           e.printStackTrace();
        } catch(IOException e) {
           e.printStackTrace();
        } finally {
           closeQuietly(dest);
           closeQuietly(zis);
        }
        return isExtracted;
     }

    /**
     * Canonical paths remove "..", so "../etc/x" under "/sd/out/" becomes "/sd/etc/x". That path
     * fails the prefix test and throws. The added separator stops "/sd/outside/x" from matching
     * base "/sd/out". An entry that resolves to base itself is allowed.
     */
    private static File resolveZipEntry(String store, String entryName) throws IOException {
    	File base = new File(store).getCanonicalFile();
    	File target = new File(store + entryName).getCanonicalFile();
    	String basePath = base.getPath();
    	if (!basePath.endsWith(File.separator)) {
    		basePath += File.separator;
    	}
    	if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
    		throw new IOException("Zip entry outside target directory: " + entryName);
    	}
    	return target;
    }

    /**
     * Ignores null and swallows any IOException from close.
     */
    public static void closeQuietly(Closeable c) {
    	if (c != null) {
    		try {
    			c.close();
    		} catch (IOException e) {
    		}
    	}
    }

    /**
     * Returns <external storage>/DralaTix/<unique name>. The folder is not created here;
     * isDocumentExistent creates it.
     */
    public static String getFilePath(Context context, String url){
    	File exteralStore = Environment.getExternalStorageDirectory();
    	String documentFileName = getUniqueFileNameForDownload(context, url);
		String pathToFileName = exteralStore.getPath() + FOLDER_NAME + documentFileName;
		
		return pathToFileName;

    }
    
    public static String getUniqueFileNameForDownload(Context context, String url){
    	
    	if(!url.startsWith("http")){
			url = "http://"+url;
		}
		Environment.getExternalStorageDirectory();
		
		int lastSlashIndex = url.lastIndexOf("/");
		String lastPartUrl = url.substring(lastSlashIndex + 1);
		
		int lastQuestionMarkIndex = lastPartUrl.lastIndexOf("?");
		lastPartUrl.substring(lastQuestionMarkIndex+1).replace(" ", "_").replace(".", "_");
		String docHash = String.valueOf(url.hashCode());

      	return context.getString(R.string.AppName) + "_" + docHash;

    }
    /**
     * Checks to see if a document hash file exists on the device. 
     * @param docUrl the url that the filename would need to create a valid hash file name.
     */
    public static boolean isDocumentExistent(Context context, String docUrl){
    	// getUniqueFileNameForDownload does the same normalization, so the name does not depend on
    	// this step.
    	if(!docUrl.startsWith("http")){
			docUrl = "http://"+docUrl;
		}
		File exteralStore = Environment.getExternalStorageDirectory();
		String docFileName = getUniqueFileNameForDownload(context, docUrl);
		// Searches the same folder that getFilePath builds paths into, using a SearchFile filter
		// made from the unique name.
		File files = new File(exteralStore.getPath() + FOLDER_NAME);
		
		if (!files.exists()) {
			files.mkdirs();
		}
		FilenameFilter f = new SearchFile(docFileName);
		
		// listFiles returns null on an I/O error, which counts here as no document.
		File[] fileList = files.listFiles(f);
		File documentFile = null;
		if(fileList != null && fileList.length != 0) {
			documentFile = fileList[0];
			if(fileList.length > 1) {
				QL.tag(TAG).e("There are more than one file named : " + docFileName + " in the folder "+exteralStore.getPath() + FOLDER_NAME);
			}
		}
		// A matching directory is deleted, which succeeds only if it is empty. exists() then
		// decides the result.
		if (documentFile != null && documentFile.isDirectory()) {
			
			documentFile.delete();
		}
		return documentFile != null && documentFile.exists();
    }
    /**
     * Writes a zip with one entry named after the source file. If the source and target have the
     * same name, no entry is added.
     */
    public static void zipFile(File fileToZip, File targetFile){
		 ZipOutputStream zos = null;
		 FileInputStream in = null;
		 try {
	            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));

	            byte[] buffer = new byte[8192];
	            if(!fileToZip.getName().equals(targetFile.getName())){
	            	in = new FileInputStream(fileToZip);
	                ZipEntry entry = new ZipEntry(fileToZip.getName());
	                zos.putNextEntry(entry);
	                int read;
	                while (-1 != (read = in.read(buffer))) {
	                    zos.write(buffer, 0, read);
	                }
	                in.close();
	                zos.close();
	            }
       	}catch(Exception e){
       		e.printStackTrace();
       	}finally{
       		closeQuietly(in);
       		closeQuietly(zos);
       	}
	}

	
	/**
	 * Only direct regular files are zipped, each under its bare name. Subdirectories and any file
	 * named like targetFile, such as the archive itself, are skipped.
	 */
	public static void zipAllFilesInDirectory(File directory, File targetFile){
		 ZipOutputStream zos = null;
		 FileInputStream in = null;
		 try {
	            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)));

	            byte[] buffer = new byte[8192];
	            for (File f : directory.listFiles()) {
	            	File file = f;
	            	if(!file.isDirectory() && !file.getName().equals(targetFile.getName())){
		            	in = new FileInputStream(file);
		                ZipEntry entry = new ZipEntry(file.getName());
		                zos.putNextEntry(entry);
		                int read;
		                while (-1 != (read = in.read(buffer))) {
		                    zos.write(buffer, 0, read);
		                }
		                in.close();
		               
	            	}
	            }	            
	            zos.close();
       	}catch(Exception e){
       		e.printStackTrace();
       	}finally{
       		closeQuietly(in);
       		closeQuietly(zos);
       	}
	}
	
	/**
	 * The public version. Unlike DownloadNotificationCenter's copy, it maps vnd.ms-excel to ".xls"
	 * and has no octet-stream case, so "application/octet-stream" gives ".octet-stream".
	 */
	public static String getFileExtension(String typeString){
		String extension = null;
		if(typeString!=null){
			
			int lastIndexOf = typeString.lastIndexOf("/");
			extension = "."+typeString.substring(lastIndexOf+1);
			if(extension.contains(".vnd.openxmlformats-officedocument.spreadsheetml")){
				extension = ".xlsx";
			}else if(extension.contains(".vnd.openxmlformats-officedocument.presentationml")){
				extension = ".pptx";
			}else if(extension.contains(".vnd.openxmlformats-officedocument")){
				extension = ".docx";
			}else if(extension.contains(".vnd.ms-powerpoint")){
				extension = ".ppt";
			}else if(extension.contains(".vnd.ms-excel")){
				extension = ".xls";
			}else if(extension.contains(".msword")){
				extension = ".doc";
			}else if(extension.endsWith("; charset=binary")){
				extension = extension.replace("; charset=binary", "");
			}else if(extension.contains("; charset=")){
				int indexOfCharSet = extension.indexOf("; charset=");
				extension = extension.substring(0, indexOfCharSet);
			}

		}
		return extension;
	}
	
}
