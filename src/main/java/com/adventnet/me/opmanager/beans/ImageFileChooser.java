package com.adventnet.me.opmanager.beans;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A file chooser of the images of a folder.
 */
public class ImageFileChooser extends JFileChooser
{
	public ImageFileChooser(String directory)
	{
		super(new File(directory));
		setFileFilter(new FileNameExtensionFilter("Images", new String[] {"png", "gif", "jpg", "jpeg"}));
	}
}
