package com.dralatix.utility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files named fileName, with or without an extension: "Doc_12" matches "Doc_12" and
 * "Doc_12.pdf".
 */
public class SearchFile implements FilenameFilter {

	private final String mFileName;

	public SearchFile(String fileName) {
		mFileName = fileName;
	}

	@Override
	public boolean accept(File dir, String name) {
		int dot = name.lastIndexOf('.');
		String baseName = dot > 0 ? name.substring(0, dot) : name;
		return baseName.equals(mFileName);
	}
}
