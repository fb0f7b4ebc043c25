package chart;

import com.mirafen.ShapeFormat;

public class ChartShapeFormat extends ShapeFormat
{
}
