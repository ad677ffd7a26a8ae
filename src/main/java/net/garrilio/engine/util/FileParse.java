/*
 * Static helpers that read a text file into a map keyed by each line's first split item or into a
 * list of split rows, write strings or bytes to files, read a file into bytes, and rewrite a text
 * file in place by inserting or replacing text. Each method opens and closes its own streams and
 * shares no state, apart from the lazily created instance held in self. The rewriting methods read
 * the whole file into memory before opening the output stream, because opening a FileOutputStream
 * empties the target. Most I/O failures are printed rather than thrown, so callers get partial or
 * null results instead of exceptions.
 */
package net.garrilio.engine.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileParse {
	/**
	 * Holds the instance made by getInstance; every other member is static, so the instance
	 * carries no data.
	 */
	public static FileParse self = null;
	public static FileParse getInstance()
	{
		// The null check sits inside the class lock so two threads calling at once cannot both
		// create an instance.
		synchronized (FileParse.class) {
			if(self == null)
			{
				self = new FileParse(); 
			}
		}
		return self;
	}
	/**
	 * Keys each line by the first item Tools.splitToList returns for splitCode and stores the
	 * whole unsplit line as the value, decoding with the platform default charset. When a key
	 * repeats, the first line is kept and the later one is only reported on the console. An
	 * IOException while reading is printed and the entries read so far are returned.
	 */
	public static HashMap<String,String> getFileMap(String path,String splitCode) throws FileNotFoundException{
		FileReader reader = new FileReader(path);
		BufferedReader br = new BufferedReader(reader);
		String str = null;
		HashMap<String,String> hs = new HashMap<String,String>();
		try {
			for(int i=0;(str = br.readLine()) != null;i++) {
				LinkedList<String> list = Tools.splitToList(str,splitCode);
				// Lines whose split is null or empty are skipped.
				if(list!=null&&list.size()>0){
					if(!hs.containsKey(list.getFirst())){
						hs.put(list.getFirst(),str);
					} else {
						System.out.println("eason:"+list.getFirst()+"重复");
					}
				}
			}
			br.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hs;
	}
	/**
	 * Same scan as getFileMap(String, String), but decodes as UTF-8 and stores only the second
	 * split item, or "" when a line splits into a single item.
	 */
	public static HashMap<String,String> getFileKVMap(String path,String splitCode) throws FileNotFoundException,UnsupportedEncodingException{
		File file = new File(path);
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file),"UTF-8");
		BufferedReader br = new BufferedReader(reader);
		String str = null;
		HashMap<String,String> hs = new HashMap<String,String>();
		try {
			for(int i=0;(str = br.readLine()) != null;i++) {
				LinkedList<String> list = Tools.splitToList(str,splitCode);
				if(list!=null&&list.size()>0){
					if(!hs.containsKey(list.getFirst())){
						hs.put(list.getFirst(),list.size()>1?list.get(1):"");
					} else {
						System.out.println("eason:"+list.getFirst()+"重复");
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hs;
	}
	/**
	 * Like getFileMap(String, String), but splits with the one-argument Tools.splitToList.
	 */
	public static HashMap<String,String> getFileMap(String path) throws FileNotFoundException{
		FileReader reader = new FileReader(path);
		BufferedReader br = new BufferedReader(reader);
		String str = null;
		HashMap<String,String> hs = new HashMap<String,String>();
		try {
			for(int i=0;(str = br.readLine()) != null;i++) {
				LinkedList<String> list = Tools.splitToList(str);
				if(list!=null&&list.size()>0){
					if(!hs.containsKey(list.getFirst())){
						hs.put(list.getFirst(),str);
					} else {
						System.out.println("eason:"+list.getFirst()+"重复");
					}
				}
			}
			br.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hs;
	}
	/**
	 * Returns each line's split items in file order, skipping lines whose split is null or empty;
	 * repeated first items are all kept.
	 */
	public static LinkedList<LinkedList<String>> getFileList(String path) throws FileNotFoundException{
		FileReader reader = new FileReader(path);
		BufferedReader br = new BufferedReader(reader);
		String str = null;
		LinkedList<LinkedList<String>> hs = new LinkedList<LinkedList<String>>();
		try {
			for(int i=0;(str = br.readLine()) != null;i++) {
				LinkedList<String> list = Tools.splitToList(str);
				if(list!=null&&list.size()>0){
					hs.add(list);
				}
			}
			br.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return hs;
	}
	
	/**
	 * Deletes any existing file, then writes content and one platform line separator in the
	 * default charset; returns false only when an IOException is thrown.
	 */
	public static boolean writeFile(String path,String content) {
		File f = new File(path);
		if (f.exists()) {
			f.delete();
			f = new File(path);
		}
		try {
			FileWriter outFile = new FileWriter(f);
			BufferedWriter bufferOut = new BufferedWriter(outFile);
			
			bufferOut.write(content);
			bufferOut.newLine();
			bufferOut.flush();
			bufferOut.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * ret is set before the stream opens, so the File is returned even when opening or writing
	 * failed; a non-null result does not mean the bytes were written.
	 */
	public static File writeByteArrayToFile(String outputFile, byte[] bytes) {
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(ret);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * Same as the String overload and returns outputFile itself, also when writing failed.
	 */
	public static File writeByteArrayToFile(File outputFile, byte[] bytes) {
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			ret = outputFile;
			FileOutputStream fstream = new FileOutputStream(outputFile);
			stream = new BufferedOutputStream(fstream);
			stream.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	/**
	 * Reads the whole file into memory in 4096-byte chunks; returns null for a null file or on an
	 * IOException.
	 */
	public static byte[] getBytesFromFile(File file) {
		byte[] ret = null;
		try {
			if (file == null) {
				return null;
			}
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Rewrites the file so that the first line containing index is replaced by appendStr, with the
	 * lines before and after it kept. For lines "a", "key=1", "b" and index "key", the result is
	 * "a", appendStr, "b", joined by the platform line separator. If no line matches, appendStr
	 * goes after all lines. Reading and writing use the default charset.
	 */
	public static void appendTxtByStr(String path,String index,String appendStr){
		String temp  = "";

		try{

		  File file =new File(path);

		  FileInputStream fis = new FileInputStream(file);

		  InputStreamReader isr = new InputStreamReader(fis);

		  BufferedReader br = new BufferedReader(isr);

		  StringBuffer buf = new StringBuffer();

		  //保存该文件原有的内容

		  for(int j = 1; (temp =br.readLine()) != null && temp.indexOf(index) == -1; j++){

		    System.out.println("第"+j+"行 = "+ temp);

		    buf = buf.append(temp);

		    buf = buf.append(System.getProperty("line.separator"));

		  }

		  // The loop condition has already read the matching line without copying it, so appendStr
		  // takes that line's place.
		  System.out.println("前部分内容 = "+ buf.toString());

		  buf = buf.append(appendStr);

		  // Each remaining line is preceded by a separator, so nothing follows the last line.
		  while(((temp =br.readLine()) != null)){

		    buf = buf.append(System.getProperty("line.separator"));

		    buf = buf.append(temp);

		  }

		  br.close();

		  FileOutputStream fos = new FileOutputStream(file);

		  PrintWriter pw = new PrintWriter(fos);

		  pw.write(buf.toString().toCharArray());

		  pw.flush();

		  pw.close();

		}catch(IOException e){

		  e.printStackTrace();

		}
	}
	
	/**
	 * oldStr is compiled as a regular expression and repStr is used as a replacement string, so
	 * "." or "$" keep their regex meanings; for example, oldStr "a.c" also replaces "abc". Both
	 * reading and writing use UTF-8.
	 */
	public static void replaceTxtFile(String path, String oldStr, String repStr){      
		try {    
			System.out.println("文件:"+path);   
			// 读取文件
			StringBuffer bs = new StringBuffer(); 
			InputStreamReader isr = new InputStreamReader(new FileInputStream(path),"UTF-8"); 
			BufferedReader br = new BufferedReader(isr);
			String line = null;
			while( (line = br.readLine()) != null) {      
				System.out.println(line);
			    // Every line, the last included, is rejoined with "\n", so the written file has
			    // "\n" line endings and ends with a newline.
			    bs.append(line + "\n"); 
			} 
			br.close();
			System.out.println("读取文件成功。");
			String str = bs.toString();
			Pattern pt = Pattern.compile(oldStr);
			Matcher mc = pt.matcher(str);
			System.out.println("str.indexOf("+oldStr+") = "+str.indexOf(oldStr)+"--"+" str.matches("+oldStr+") = "+str.matches(oldStr)+" -- mc.find() = "+mc.find());
			
			// find(0) resets the matcher, because the find() in the log line above has already
			// advanced it; the file is written back below whether or not this test passes.
			if (str.indexOf(oldStr) != -1||mc.find(0)) {      
				System.out.println("replace:"+oldStr);
				str = str.replaceAll(oldStr, repStr);  
			}    
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(path),"UTF-8"); 
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(str);
			bw.flush();
			bw.close(); 
			System.out.println("写入文件成功。");
		}catch(Exception e) {      
			System.out.println(e);   
		}
	}
	
	/**
	 * Replaces each literal occurrence of oldStr line by line, so a match that spans a line break
	 * is never found; lines are rejoined with the platform separator, including after the last
	 * one.
	 */
	public static void replaceTxtFile(File file, String oldStr, String repStr){       
		try {    
			String read = null;
			/*FileReader读入的是当前环境的编码集，在GBK上是GBK编码，在utf-8上是utf-8编码，当前环境要等于目标文档的编码集，否则乱码*/
			InputStreamReader isr = new InputStreamReader(new FileInputStream(file),"UTF-8"); 
			BufferedReader bufread = new BufferedReader(isr);
			
			// 先读完再写，打开输出流会清空文件
			StringBuilder out = new StringBuilder();
			while((read=bufread.readLine())!=null){
				System.out.println("原文"+" = " +read);
				String read2 = read.replace(oldStr, repStr);
				System.out.println(read2);
				out.append(read2).append(System.lineSeparator());
			}
			bufread.close();
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file),"UTF-8"); 
			BufferedWriter bw = new BufferedWriter(osw);
			bw.write(out.toString());
			bw.flush();
			bw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
