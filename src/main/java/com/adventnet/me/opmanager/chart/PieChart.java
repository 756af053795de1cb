package com.adventnet.me.opmanager.chart;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.Plot;

/**
 * A pie chart: its plot, flat or 3D, with the title and colours it is drawn with.
 */
public class PieChart
{
	/** Section labels that show each section's percentage. */
	public static final int PERCENT_LABELS = 3;

	private PiePlot plot = new PiePlot();
	private Color background = Color.white;
	private String titleText = "";
	private Font titleFont = JFreeChart.DEFAULT_TITLE_FONT;

	public void setBackground(Color background)
	{
		this.background = background;
	}

	public Plot getPlot()
	{
		return plot;
	}

	/** Draws the pie in 3D (or flat again), keeping the data already set. */
	public void set3Deffect(boolean threeD)
	{
		PiePlot newPlot = threeD ? new PiePlot3D(plot.getDataset()) : new PiePlot(plot.getDataset());
		newPlot.setLabelGenerator(plot.getLabelGenerator());
		newPlot.setOutlinePaint(plot.getOutlinePaint());
		plot = newPlot;
	}

	public void setTitleText(String titleText)
	{
		this.titleText = titleText;
	}

	public void setTitleFont(Font titleFont)
	{
		this.titleFont = titleFont;
	}

	public void setPlotSectionLabelType(int type)
	{
		if(type == PERCENT_LABELS)
		{
			plot.setLabelGenerator(new StandardPieItemLabelGenerator("{2}"));
		}
	}

	public void setPlotOutlineColor(Color color)
	{
		plot.setOutlinePaint(color);
	}

	public JFreeChart getChart()
	{
		JFreeChart chart = new JFreeChart(titleText, titleFont, plot, false);
		chart.setBackgroundPaint(background);
		return chart;
	}
}
