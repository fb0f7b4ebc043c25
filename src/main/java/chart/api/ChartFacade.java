package chart.api;

import core.BadArgumentException;
import core.CellArrayBase;
import core.Errors;
import core.LocaleSettings;

import device.DeviceAdapter;

import com.mirafen.CellException;

/**
 * Facade class to facilitate access to the various objects in the chart API.
 */
public class ChartFacade implements ChartSurface
{
    /**
     * This is the model every call goes through. It is never null once a constructor has run: it
     * is either the model passed in or a new one created in the constructor.
     */
    private ChartModel model;
    /**
     * This stays null after the first constructor until getChartView or setChartView assigns it.
     */
    private ChartView chartView;

    /**
     * Constructs the facade.
     * @param model_ the ChartModel containing the chart data, or null to
     * create a new one.
     * @param localeSettings the locale settings to use.
     */
    public ChartFacade(ChartModel model_, LocaleSettings localeSettings)
    {
        // A caller-supplied model is used as it is. The method returns before the locale, model
        // source and init steps, so localeSettings is ignored in that case and the model must
        // already be fully set up by the caller.
        model = model_;
        if (model != null) return;

        model = new ChartModel();

        // A null localeSettings falls back to a new LocaleSettings, so the source factory never
        // receives null.
        if (localeSettings == null)
         localeSettings = new LocaleSettings();

        // The model source is attached before init is called, so it is already present while the
        // new model initialises.
        model.setModelSource(new ModelSourceFactory(model, localeSettings));

        // getLock delegates to the model field, so it can only be called after model has been
        // assigned above. init runs under the model's lock, like every other model access in this
        // class.
        getLock();
        model.init(true);
        releaseLock();
    }

    /**
     * Constructs the facade together with its view and controller.
     * @param model the ChartModel containing the chart data.
     * @param localeSettings the locale settings to use.
     * @param deviceAdapter the device adapter the view and controller are
     * attached to.
     */
    public ChartFacade(
        ChartModel model,
        LocaleSettings localeSettings,
        DeviceAdapter deviceAdapter)
    {
        // This runs the first constructor, so this.model is assigned, possibly to a freshly
        // created model, before the view is built. The code below uses the field rather than the
        // model parameter because that parameter may be null.
        this(model, localeSettings);

        // The build order is fixed: the view first, then a controller wrapping that view, then the
        // view is given its controller. The device adapter is initialised last, once both are
        // wired to each other.
        this.chartView = new ChartView(this.model, deviceAdapter);
        this.chartView.setViewSource(new ViewSource());
        ChartController controller = new ChartController(this.chartView);
        controller.setControllerSource(new ControllerSource());
        this.chartView.setController(controller);

        // deviceAdapter is dereferenced here, so this constructor requires a non-null adapter.
        deviceAdapter.init(this.chartView, controller);
    }

    /**
     * Deletes the currently selected element.
     * @throws CellException if nothing is selected.
     */
    public void delete() throws CellException
    {
        // This acts on whatever is selected in the view. With nothing selected (type 0),
        // getSelectedElement throws before delete is called.
        getLock();
        try
        {
            getSelectedElement().delete();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the format of specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public ChartFormat getAxisFormat(
        short axisType,
        int axisGroup) throws CellException
    {
        getLock();
        ChartFormat res = checkAxis(axisType, axisGroup).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Sets the major unit value and interval units options of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param intervalUnit the interval unit - see the UNIT_ constants in this
     * class for possible values.
     * @param intervalNumber the interval value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleMajorUnitAndInterval(
        short axisType,
        int axisGroup,
        short intervalUnit,
        int intervalNumber) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setMajorUnitAndInterval(intervalUnit,
         intervalNumber);
        releaseLock();
    }

    /**
     * Sets the value axis tick mark display unit style.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param displayUnit the display unit - see the DISPLAY_ constants in this
     * class for possible values.
     * @param valueScale the value scale. This parameter is only
     * used when displayUnit above is set to DISPLAY_CUSTOM.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setValueScaleDisplayUnit(
        short axisType,
        int axisGroup,
        short displayUnit,
        short valueScale) throws CellException
    {
        // Only a DisplayUnitScale takes a display unit. For any other scale, the call finishes
        // without an error and displayUnit and valueScale are dropped.
        getLock();
        AxisScale scale = getAxisScale(axisType, axisGroup);
        if (scale instanceof DisplayUnitScale)
            ((DisplayUnitScale)scale).setValueScaleDisplayUnit(displayUnit,
             valueScale);
        releaseLock();
    }

    /**
     * Sets the minor unit value and interval units options of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param intervalUnit the interval unit - see the UNIT_ constants in this
     * class for possible values.
     * @param intervalNumber the interval value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleMinorUnitAndInterval(
        short axisType,
        int axisGroup,
        short intervalUnit,
        int intervalNumber) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setMinorUnitAndInterval(intervalUnit,
         intervalNumber);
        releaseLock();
    }

    /**
     * Returns the scale value where the other scale will intersect this scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the intersection value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public double getAxisScaleIntersection(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        double res = getAxisScale(axisType, axisGroup).getIntersection();
        releaseLock();
        return res;
    }

    /**
     * Returns the length ratio (in percent) of the axis.
     * @return the length ratio.
     * @throws CellException if selection type is not axis selected.
     */
    public int getAxisLengthRatio() throws CellException
    {
        // The overloads without arguments act on the axis currently selected in the view
        // (selection type 5) and throw if no axis is selected. The overloads taking axisType and
        // axisGroup look the axis up in the model and ignore the selection.
        getLock();
        int axisLengthRatio = checkAxisApi().getLengthRatio();
        releaseLock();
        return axisLengthRatio;
    }

    /**
     * Returns the length ratio (in percent) of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the length ratio.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public int getAxisLengthRatio(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        int axisLengthRatio = checkAxis(axisType, axisGroup).getLengthRatio();
        releaseLock();
        return axisLengthRatio;
    }

    /**
     * Returns the major unit of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the major unit value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public double getAxisScaleMajorUnit(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        double res = getAxisScale(axisType, axisGroup).getMajorUnit();
        releaseLock();

        return res;
    }

    /**
     * Retrieves the minor unit value of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the specified unit value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public double getAxisScaleMinorUnit(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        double res = getAxisScale(axisType, axisGroup).getMinorUnit();
        releaseLock();

        return res;
    }

    /**
     * Returns the scale type of the selected axis.
     * @return the scale type.
     * @throws CellException if selection type is not axis selected.
     */
    public short getAxisScaleType() throws CellException
    {
        // This reads the scale of the selected axis. With no axis selected, it throws in the same
        // way as checkAxisApi.
        getLock();
        short axisScaleType = checkAxisScale().getType();
        releaseLock();
        return axisScaleType;
    }

    /**
     * Returns the scale type of the specified axis.
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the scale type.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public short getAxisScaleType(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        short res = getAxisScale(axisType, axisGroup).getType();
        releaseLock();

        return res;
    }

    /**
     * Returns the format of specified axis title.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public ChartFormat getAxisTitleFormat(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        ChartFormat res = checkAxisTitle(axisType, axisGroup).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the gap between bar, bar width, or clustered bar depending on the
     * bar type used. This method applies only to BAR series.
     * @return the bar gap as a percent.
     */
    public int getBarGapRatio()
    {
        getLock();
        int res = getPlotApi().getBarGapRatio();
        releaseLock();

        return res;
    }

    /**
     * Returns the current charts format settings.
     * @return the format.
     */
    public ChartFormat getChartFormat()
    {
        getLock();
        ChartFormat res = model.getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the format of the title of the chart.
     * @return the title format.
     */
    public ChartFormat getChartTitleFormat()
    {
        getLock();
        ChartFormat res = getTitleApi().getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the type of entire chart (planar or 3D).
     * @return the chart type - any of the CHART_ constants in this class.
     */
    public short getChartType()
    {
        getLock();
        short res = model.getChartType();
        releaseLock();

        return res;
    }

    /**
     * Returns the ChartView associated with this ChartFacade, creating one
     * if none is set.
     * @return the ChartView instance.
     */
    public ChartView getChartView()
    {
        // The view is created on first use, bound to the model, with a null device adapter.
        // Selection-based calls reach this method through getValidationPrompt, so a facade built
        // with the first constructor gets its view this way.
        if (chartView == null)
            chartView = new ChartView(model, null);

        return chartView;
    }

    /**
     * Retrieves the format of data labels of the specified series.
     * @param seriesIndex the series index (starting from 0).
     * @return the series data label format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public ChartFormat getDataLabelFormat(int seriesIndex) throws CellException
    {
        getLock();
        ChartFormat res = checkSeriesDataLabelApi(seriesIndex).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Retrieves the format of specified data label.
     * @param seriesIndex the series index (starting from 0).
     * @param pointIndex the point index (starting from 0).
     * @return the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public ChartFormat getDataLabelFormat(int seriesIndex, int pointIndex)
        throws CellException
    {
        getLock();
        ChartFormat res =
         checkPointDataLabelApi(seriesIndex, pointIndex).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the text of the specified data label
     * @param seriesIndex the index of the series whose data labels are
     * affected.
     * @param pointIndex the index of the data point whose data label is
     * affected.
     * @return the text.
     */
    public String getDataLabelText(int seriesIndex, int pointIndex)
        throws CellException
    {
        getLock();
        String res =
         checkPointDataLabelApi(seriesIndex, pointIndex).getStyle().getText();
        releaseLock();

        return res;
    }

    /**
     * Returns the number of active data points in the specified series.
     * @param seriesIndex the series index (starting from 0).
     * @return the number of data points.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public int getDataPointCount(int seriesIndex) throws CellException
    {
        getLock();
        int res = getSeriesApi(seriesIndex).getDataPointCount();
        releaseLock();

        return res;
    }

    /**
     * Returns the amount of explosion for the data point.
     * @param seriesIndex the index of the series whose point is selected.
     * @param pointIndex the index of the point that will be exploded.
     * @return the percentage of explosion.
     */
    public int getDataPointExplosion(int seriesIndex, int pointIndex)
        throws CellException
    {
        getLock();
        int res = getPointApi(seriesIndex, pointIndex).getExplosion();
        releaseLock();

        return res;
    }

    /**
     * Returns the format of specified chart point.
     * @param seriesIndex the series index (starting from 0).
     * @param pointIndex the point index (starting from 0).
     * @return the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public ChartFormat getDataPointFormat(int seriesIndex, int pointIndex)
        throws CellException
    {
        getLock();
        ChartFormat res = getPointApi(seriesIndex, pointIndex).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the ChartDataSource assigned to this ChartFacade.
     * @return the ChartDataSource.
     */
    public ChartDataSource getModelSource()
    {
        getLock();
        ChartDataSource res = model.getModelSource();
        releaseLock();

        return res;
    }

    /**
     * Retrieves the current format of drop lines.
     * @return the drop lines format.
     */
    public ChartFormat getDropLinesFormat()
    {
        getLock();
        // Only the first stock plot group is read here. setDropLinesFormat and setDropLinesVisible
        // change every group.
        StockPlotGroup stockPlotGroup =
         getPlotApi().getFirstStockPlotGroup();
        // When the plot has no stock plot group, the result comes from model.createFormat() rather
        // than from any drop lines.
        ChartFormat res = stockPlotGroup == null
         ? model.createFormat() : stockPlotGroup.getStockDropLines().getFormat();
        releaseLock();

        return res;
    }

    /**
     * This is public so callers can hold the model lock across several facade calls. Every getLock
     * must be matched by exactly one releaseLock.
     */
    public void getLock()
    {
        model.getLock();
    }

    /**
     * Returns the current format of the chart legend.
     * @return the legend format settings.
     */
    public ChartFormat getLegendFormat()
    {
        getLock();
        ChartFormat res = getLegendApi().getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the position of the legend.
     * @return the legend position - one of the LEGEND_ values in this class.
     */
    public short getLegendPlacement()
    {
        getLock();
        short res = getLegendApi().getPlacement();
        releaseLock();

        return res;
    }

    /**
     * Returns the format the major grid of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the format of the major grid.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public ChartFormat getMajorGridFormat(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        ChartFormat res =
         checkAxis(axisType, axisGroup).getMajorGrid().getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the format the minor grid of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the format of the minor grid.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public ChartFormat getMinorGridFormat(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        ChartFormat res =
         checkAxis(axisType, axisGroup).getMinorGrid().getFormat();
        releaseLock();

        return res;
    }

    /**
     * Retrieves the current "show empty values as..." options.
     * @return the empty values types - see the EMPTY_VALUES_ constants in this
     * class for possible return values.
     */
    public short getPlotEmptyValuesType()
    {
        getLock();
        short res = getPlotApi().getEmptyValuesType();
        releaseLock();

        return res;
    }

    /**
     * Returns the format of chart plot.
     *
     * @return the format.
     */
    public ChartFormat getPlotFormat()
    {
        getLock();
        ChartFormat res = getPlotApi().getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the number of series in the chart.
     * @return the number of series.
     */
    public int getSeriesCount()
    {
        getLock();
        int res = getPlotApi().getSeriesCount();
        releaseLock();

        return res;
    }

    /**
     * Returns the amount of explosion for the pie(s) in the plot.
     * @return the percentage of explosion.
     */
    public int getExplosion()
    {
        getLock();
        int explosion = getPlotApi().getExplosion();
        releaseLock();

        return explosion;
    }

    /**
     * Returns the format of specified chart series.
     * @param seriesIndex the series index (starting from 0).
     * @return the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public ChartFormat getSeriesFormat(int seriesIndex) throws CellException
    {
        getLock();
        ChartFormat res = getSeriesApi(seriesIndex).getFormat();
        releaseLock();

        return res;
    }

    /**
     * Returns the series type of the current selection (a series, a data
     * point or a data label).
     * @return the series type.
     * @throws CellException if none of these is selected.
     */
    public short getSeriesType()
        throws CellException
    {
        // Three selection kinds are tried in turn: a series (9), then a data point (11), then a
        // data label (10 or 12). Each failed check throws before anything is read, so control
        // falls through to the next check. If the data label check also fails, its CellException
        // propagates to the caller.
        getLock();
        try
        {
            short type = checkSeriesApi().getType();
            // The lock is released separately on each successful branch, just before returning the
            // type.
            releaseLock();
            return type;
        }
        catch (CellException ex1)
        {
            try
            {
                short type = checkDataPointApi().getSeriesType();
                releaseLock();
                return type;
            }
            catch (CellException ex2)
            {
                try
                {
                    short type = checkChartDataLabelApi().getSeriesType();
                    return type;
                }
                finally
                {
                    releaseLock();
                }
            }
        }
    }

    /**
     * Returns the type of specified series.
     * @param seriesIndex the series index (starting from 0).
     * @return the series type.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public short getSeriesType(int seriesIndex) throws CellException
    {
        getLock();
        short res = getSeriesApi(seriesIndex).getType();
        releaseLock();

        return res;
    }

    /**
     * Returns the angle of the first pie or doughnut slice.
     * @return the start angle.
     */
    public int getStartAngle()
    {
        getLock();
        int res = getPlotApi().getStartAngle();
        releaseLock();

        return res;
    }

    /**
     * Returns the spacing between each major tick.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the tick frequency.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public int getAxisScaleTickFrequency(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        int res = getAxisScale(axisType, axisGroup).getTickFrequency();
        releaseLock();

        return res;
    }

    /**
     * Returns the spacing between each tick label.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the label frequency.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public int getAxisScaleTickLabelFrequency(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        int res = getAxisScale(axisType, axisGroup).getLabelFrequency();
        releaseLock();

        return res;
    }

    /**
     * Returns the position of major tick mark labels on the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return the position - one of the TICK_ constants as defined in this
     * class.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public short getTickLabelPosition(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        short res =
         checkAxis(axisType, axisGroup).getMajorTick().getLabelPosition();
        releaseLock();

        return res;
    }

    /**
     * Returns the number of Y Axes in the chart.
     * @return the number of Y Axes.
     */
    public int getYAxisCount()
    {
        getLock();
        int res = getPlotApi().getYAxisCount();
        releaseLock();

        return res;
    }

    /**
     * Returns true if the chart's plot is currently treated as 3D.
     * @return true if the chart's plot is currently treated as 3D.
     */
    public boolean do3Dimensional()
    {
        getLock();
        boolean res = getPlotApi().do3Dimensional();
        releaseLock();

        return res;
    }

    /**
     * Returns true if this chart is 3D.
     * @return true if this chart is 3D.
     */
    public boolean is3Dimensional()
    {
        getLock();
        boolean res = getPlotApi().is3Dimensional();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the chart will be antialiased when painted.
     * @return true if the chart will be painted with antialiasing enabled.
     */
    public boolean isAntialiasing()
    {
        getLock();
        boolean res = model.isAntialiasing();
        releaseLock();

        return res;
    }

    /**
     * Returns whether the automatic intersection setting is on or off.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the automatic intersection setting is on.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleAutomaticIntersection(short axisType,
        int axisGroup) throws CellException
    {
        getLock();
        boolean res =
         getAxisScale(axisType, axisGroup).isAutoIntersection();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not ticks in the axis and the intersection point are
     * along major ticks or in between them.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if ticks in the axis and the intersection point are in
     * between major ticks.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleCrossBetween(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isCrossBetween();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the other (crossing) axis will intersect this
     * scale at the end of the scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the other (crossing) axis will intersect this scale at
     * the end of the scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleCrossMax(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isCrossMax();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the scale is reversed.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the scale is reversed.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleReversed(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isReverseOrder();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the major unit of the scale is set automatically
     * or manually.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the major unit of the scale is set automatically.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleAutoMajorUnit(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isAutoMajorUnit();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the minor unit of the scale is set automatically
     * or manually.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the minor unit of the scale is set automatically.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleAutoMinorUnit(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isAutoMinorUnit();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the axis is visible.
     * @return true if the axis is visible.
     * @throws CellException if selection type is not axis selected.
     */
    public boolean isAxisVisible() throws CellException
    {
        getLock();
        boolean axisVisible = checkAxisApi().isVisible();
        releaseLock();
        return axisVisible;
    }

    /**
     * Returns whether or not the specified axis is visible.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true the axis is visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisVisible(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = checkAxis(axisType, axisGroup).isVisible();
        releaseLock();

        return res;
    }

    /**
     * Is the drop lines visible.
     * @return true if the drop lines of the first stock plot group are
     * visible, false if there is none.
     */
    public boolean isDropLinesVisible()
    {
        getLock();
        StockPlotGroup stockPlotGroup =
         getPlotApi().getFirstStockPlotGroup();
        // A plot without a stock plot group reports its drop lines as not visible.
        boolean res = stockPlotGroup == null
         ? false : stockPlotGroup.getStockDropLines().isVisible();
        releaseLock();

        return res;
    }

    /**
     * Is the legend visible?
     * @return true if the legend is visible
     */
    public boolean isLegendVisible()
    {
        getLock();
        boolean res = getLegendApi().isVisible();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the scale is formatted as a logarithmic scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale,then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true if the scale is formatted as a logarithmic scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isAxisScaleLogarithmic(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = getAxisScale(axisType, axisGroup).isLogarithmic();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the major grid of the axis is visible.
     * @return true if the major grid of the axis is visible.
     * @throws CellException if selection type is not axis selected.
     */
    public boolean isMajorGridVisible() throws CellException
    {
        getLock();
        boolean majorGridVisble =
         checkAxisApi().getMajorGrid().isVisible();
        releaseLock();
        return majorGridVisble;
    }

    /**
     * Determines whether or not the major grid of the specified axis is
     * visible.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true the major grid of the axis is visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isMajorGridVisible(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res =
         checkAxis(axisType, axisGroup).getMajorGrid().isVisible();
        releaseLock();

        return res;
    }

    /**
     * Returns whether or not the minor grid of the axis is visible.
     * @return true if the minor grid of the axis is visible.
     * @throws CellException if selection type is not axis selected.
     */
    public boolean isMinorGridVisible() throws CellException
    {
        getLock();
        boolean minorGridVisble =
         checkAxisApi().getMinorGrid().isVisible();
        releaseLock();
        return minorGridVisble;
    }

    /**
     * Determines whether or not the minor grid of the specified axis is
     * visible.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @return true the minor grid of the axis is visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public boolean isMinorGridVisible(short axisType, int axisGroup)
        throws CellException
    {
        getLock();
        boolean res = checkAxis(axisType, axisGroup).getMinorGrid().isVisible();
        releaseLock();

        return res;
    }

    /**
     * Retrieves the stacked status of the chart.
     * @return boolean value
     */
    public boolean isPlotStacked()
    {
        getLock();
        boolean res = getPlotApi().isStacked();
        releaseLock();

        return res;
    }

    /**
     * Determines whether or not all series are treated as percentages for
     * stacking.
     * @return boolean value
     */
    public boolean isPlotPercent()
    {
        getLock();
        boolean res = getPlotApi().isPercent();
        releaseLock();

        return res;
    }

    /**
     * Returns whether only data from visible rows and columns is plotted.
     * @return true if data from hidden rows and columns is left out of the
     * chart display.
     */
    public boolean isPlotVisibleValuesOnly()
    {
        getLock();
        // getModelSource takes and releases the lock itself, so this nests a second getLock inside
        // the first. This call only returns if the model's lock allows that nesting from the same
        // caller.
        boolean res = getModelSource().isPlotVisibleValuesOnly();
        releaseLock();

        return res;
    }

    /**
     * Determines whether pie and doughnut series will be shown in different
     * colors or not.
     *
     * @return true if pie and doughnut series will be shown in different
     * colors.
     */
    public boolean isVarySeriesColors()
    {
        getLock();
        boolean res = getPlotApi().isVaryColors();
        releaseLock();

        return res;
    }

    /**
     * Counterpart of getLock. Each public method here calls it once for each getLock it made.
     */
    public void releaseLock()
    {
        model.releaseLock();
    }

    /**
     * Sets whether or not the chart is 3D.
     * @param value If True then the chart is 3D. If False then the chart is 2D.
     */
    public void set3Dimensional(boolean value)
    {
        getLock();
        getPlotApi().set3Dimensional(value, true);
        releaseLock();
    }

    /**
     * Sets whether or not fonts of the chart may be scaled.
     * @param value true to allow font scaling.
     */
    public void setAllowFontScale(boolean value)
    {
        getLock();
        model.setAllowFontScale(value);
        releaseLock();
    }

    /**
     * Sets whether or not elements of the chart may be selected.
     * @param value true to allow selections.
     */
    public void setAllowSelections(boolean value)
    {
        getLock();
        model.setAllowSelections(value);
        releaseLock();
    }

    /**
     * Sets whether the axes ticks cross the axis between major units or not.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value if True, the axis ticks cross between major units.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleCrossBetween(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setCrossBetween(value);
        releaseLock();
    }

    /**
     * Sets whether the other (crossing) axis will intersect this scale at the
     * end of this scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value if True, the other (crossing) axis will intersect this scale
     * at the end of this scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleCrossMax(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setCrossMax(value);
        releaseLock();
    }

    /**
     * Sets the format of specified axis.
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisFormat(short axisType, int axisGroup, ChartFormat value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).setFormat(value);
        releaseLock();
    }

    /**
     * Sets the scale value where the other scale will intersect this scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the desired intersection value.
     * @param isIntersectionAuto set true to allow automatic intersection
     * calculations,false to use a fixed value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleIntersection(short axisType, int axisGroup,
        double value, boolean isIntersectionAuto) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setIntersection(value,
         isIntersectionAuto);
        releaseLock();
    }

    /**
     * Sets the length ratio (in percent) of the axis.
     * @param value the desired length ratio for the axis scale.
     * @throws CellException if selection type is not axis selected.
     */
    public void setAxisLengthRatio(int value) throws CellException
    {
        getLock();
        checkAxisApi().setLengthRatio(value);
        releaseLock();
    }

    /**
     * Sets the length ratio (in percent) of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the desired length ratio for the axis scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisLengthRatio(short axisType, int axisGroup, int value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).setLengthRatio(value);
        releaseLock();
    }

    /**
     * Sets the major unit of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the desired major unit value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleMajorUnit(short axisType, int axisGroup,
        double value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setMajorUnit(value);
        releaseLock();
    }

    /**
     * Sets the minor unit value of a scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the desired minor unit value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleMinorUnit(short axisType, int axisGroup,
        double value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setMinorUnit(value);
        releaseLock();
    }

    /**
     * Sets the minimum and maximum values of a scale manually.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param minValue the desired minimum value.
     * @param maxValue the desired maximum value.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleValueRange(short axisType, int axisGroup,
        double minValue, double maxValue) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setMinAndMax(minValue, maxValue);
        releaseLock();
    }

    /**
     * Sets whether or not the scale is reversed.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value true if the scale is reversed.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleReversed(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setReverseOrder(value);
        releaseLock();
    }

    /**
     * Sets whether or not the major unit of the scale is set automatically or
     * manually.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value true if the major unit of the scale is set automatically.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleAutoMajorUnit(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setAutoMajorUnit(value);
        releaseLock();
    }

    /**
     * Sets whether or not to automatically calculate the maximum value of a
     * scale or use a manual value.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value if True, automatically calculate the maximum value of a
     * scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleAutoMaximum(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setAutoMaximum(value);
        releaseLock();
    }

    /**
     * Sets whether or not to automatically calculate the minimum value of a
     * scale or use a manual value.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value if True, automatically calculate the minimum value of a
     * scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleAutoMinimum(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setAutoMinimum(value);
        releaseLock();
    }

    /**
     * Sets whether or not the minor unit of the scale is set automatically or
     * manually.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value true if the minor unit of the scale is set automatically.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleAutoMinorUnit(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setAutoMinorUnit(value);
        releaseLock();
    }

    /**
     * Sets the format of specified axis title.
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisTitleFormat(short axisType, int axisGroup,
        ChartFormat value) throws CellException
    {
        getLock();
        checkAxisTitle(axisType, axisGroup).setFormat(value);
        releaseLock();
    }

    /**
     * Sets whether or not the axis is visible.
     * @param value True to make the axis visible.
     * @throws CellException if selection type is not axis selected.
     */
    public void setAxisVisible(boolean value) throws CellException
    {
        getLock();
        checkAxisApi().setVisible(value);
        releaseLock();
    }

    /**
     * Sets whether or not the specified axis is visible.
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value True to make the axis visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisVisible(short axisType, int axisGroup, boolean value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).setVisible(value);
        releaseLock();
    }

    /**
     * Specifies the gap between bars, bar width, or clustered bar depending on
     * the bar type used. This method applies only to BAR series.
     * @param value the bar gap as a percent.
     * @throws CellException if value is outside the bounds.
     */
    public void setBarGapRatio(int value) throws CellException
    {
        // The range check comes before the lock, so a rejected value throws without the model
        // being touched. setChartType, setDataPointExplosion, setLegendPlacement,
        // setPlotEmptyValuesType, setExplosion, setStartAngle and setYAxisCount follow the same
        // order.
        if (!ArgumentChecks.checkBarGapRatio(value)) throwBadArgument();

        getLock();
        getPlotApi().setBarGapRatio(value);
        releaseLock();
    }

    /**
     * Sets the chart format settings.
     * @param value the format.
     * @throws CellException if incorrect format.
     */
    public void setChartFormat(ChartFormat value) throws CellException
    {
        getLock();
        model.setFormat(value);
        releaseLock();
    }

    /**
     * Sets the format of the title of the chart.
     * @param value the title format.
     * @throws CellException if incorrect format.
     */
    public void setChartTitleFormat(ChartFormat value) throws CellException
    {
        getLock();
        getTitleApi().setFormat(value);
        releaseLock();
    }

    /**
     * Specifies the type of entire chart (planar or 3D).
     * @param value the chart type - any of the CHART_ constants in this class.
     */
    public void setChartType(short value) throws BadArgumentException
    {
        if (!ArgumentChecks.checkChartType(value)) throwBadArgument();

        getLock();
        model.setChartType(value, true, true);
        releaseLock();
    }

    /**
     * Sets the ChartView associated with this ChartFacade.
     * @param value the ChartView instance.
     */
    public void setChartView(ChartView value)
    {
        // The view is replaced without taking the model lock and without wiring a controller.
        // Every later selection-based call reads its selection from the new view.
        chartView = value;
    }

    /**
     * Sets the format of data labels of the specified series.
     * @param seriesIndex the series index (starting from 0).
     * @param value the series data label format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public void setDataLabelFormat(int seriesIndex, ChartFormat value)
        throws CellException
    {
        getLock();
        checkSeriesDataLabelApi(seriesIndex).setFormat(value);
        releaseLock();
    }

    /**
     * Sets the format of specified data label.
     * @param seriesIndex the series index (starting from 0).
     * @param pointIndex the point index (starting from 0).
     * @param value the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public void setDataLabelFormat(int seriesIndex, int pointIndex,
        ChartFormat value) throws CellException
    {
        getLock();
        checkPointDataLabelApi(seriesIndex, pointIndex).setFormat(value);
        releaseLock();
    }

    /**
     * Specifies the text of the specified data label
     * @param seriesIndex the index of the series whose data labels are
     * affected.
     * @param pointIndex the index of the data point whose data label is
     * affected.
     * @param text the text of the data label.
     * @param autoUpdate true if text will update automatically when any source
     * data changes.
     */
    public void setDataLabelText(int seriesIndex, int pointIndex, String text,
        boolean autoUpdate) throws CellException
    {
        getLock();
        checkPointDataLabelApi(seriesIndex, pointIndex).createStyle().setText(text,
         autoUpdate);
        releaseLock();
    }

    /**
     * Specifies the amount of explosion for the data point.
     * @param seriesIndex the index of the series whose point is selected.
     * @param pointIndex the index of the point that will be exploded.
     * @param value the percentage of explosion.
     * @throws CellException if value is outside the bounds.
     */
    public void setDataPointExplosion(int seriesIndex, int pointIndex,
        int value) throws CellException
    {
        if (!ArgumentChecks.checkDataPointExplosion(value)) throwBadArgument();

        getLock();
        getPointApi(seriesIndex, pointIndex).setExplosion(value);
        releaseLock();
    }

    /**
     * Sets the format of specified chart point.
     * @param seriesIndex the series index (starting from 0).
     * @param pointIndex the point index (starting from 0).
     * @param value the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public void setDataPointFormat(int seriesIndex, int pointIndex,
        ChartFormat value) throws CellException
    {
        getLock();
        getPointApi(seriesIndex, pointIndex).setFormat(value);
        releaseLock();
    }

    /**
     * Sets the format of drop lines.
     * @param value the drop lines format.
     */
    public void setDropLinesFormat(ChartFormat value) throws CellException
    {
        getLock();
        CellArrayBase array =
         getPlotApi().getStockPlotGroups();
        // The same format is applied to every stock plot group, and an empty list leaves the call
        // with nothing to do. Each element is cast to StockPlotGroup, so the list must hold only
        // those.
        for (int i = 0; i < array.getSize(); i++)
            ((StockPlotGroup)array.getObject(i)).getStockDropLines().setFormat(value);
        releaseLock();
    }

    /**
     * Sets whether the drop lines are visible.
     * @param value true if drop lines are visible.
     */
    public void setDropLinesVisible(boolean value)
    {
        getLock();
        CellArrayBase array =
         getPlotApi().getStockPlotGroups();
        // Visibility is set on every stock plot group. With none, the value is dropped without an
        // error.
        for (int i = 0; i < array.getSize(); i++)
            ((StockPlotGroup)array.getObject(i)).getStockDropLines().setVisible(value);
        releaseLock();
    }

    /**
     * Sets the format of the legend.
     * @param value the legend format settings.
     */
    public void setLegendFormat(ChartFormat value) throws CellException
    {
        getLock();
        getLegendApi().setFormat(value);
        releaseLock();
    }

    /**
     * Sets the position of the legend.
     * @param value the legend position - one of the LEGEND_ values in this
     * class.
     * @throws CellException if value is outside the bounds.
     */
    public void setLegendPlacement(short value) throws CellException
    {
        if (!ArgumentChecks.checkLegendPlacement(value)) throwBadArgument();

        getLock();
        getLegendApi().setPlacement(value);
        releaseLock();
    }

    /**
     * Determines whether the chart legend is visible on the screen.
     * @param value true if the legend is visible.
     */
    public void setLegendVisible(boolean value)
    {
        getLock();
        getLegendApi().setVisible(value);
        releaseLock();
    }

    /**
     * Sets whether the scale is formatted as a logarithmic scale.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value if True, the scale is formatted as a logarithmic scale.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleLogarithmic(short axisType, int axisGroup,
        boolean value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setLogarithmic(value);
        releaseLock();
    }

    /**
     * Sets the format the major grid of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setMajorGridFormat(short axisType, int axisGroup,
        ChartFormat value) throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).getMajorGrid().setFormat(value);
        releaseLock();
    }

    /**
     * Specifies whether or not the major grid of the axis is visible.
     * @param value If True, the major grid of the axis is visible.
     * @throws CellException if selection type is not axis selected.
     */
    public void setMajorGridVisible(boolean value) throws CellException
    {
        getLock();
        checkAxisApi().getMajorGrid().setVisible(value);
        releaseLock();
    }

    /**
     * Specifies whether or not the major grid of the specified axis is visible.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the major grid of the specified axis is visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setMajorGridVisible(short axisType, int axisGroup, boolean value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).getMajorGrid().setVisible(value);
        releaseLock();
    }

    /**
     * Sets the format the minor grid of the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the format.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setMinorGridFormat(short axisType, int axisGroup,
        ChartFormat value) throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).getMinorGrid().setFormat(value);
        releaseLock();
    }

    /**
     * Specifies whether or not the minor grid of the axis is visible.
     * @param value If True, the minor grid of the axis is visible.
     * @throws CellException if selection type is not axis selected.
     */
    public void setMinorGridVisible(boolean value) throws CellException
    {
        getLock();
        checkAxisApi().getMinorGrid().setVisible(value);
        releaseLock();
    }

    /**
     * Specifies whether or not the minor grid of the specified axis is visible.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the minor grid of the specified axis is visible.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setMinorGridVisible(short axisType, int axisGroup, boolean value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).getMinorGrid().setVisible(value);
        releaseLock();
    }

    /**
     * Specifies whether or not all series are treated as a percentage for
     * stacking.
     * @param value If True, all series are treated as percentages for
     * stacking.
     */
    public void setPlotPercent(boolean value)
    {
        getLock();
        getPlotApi().setPercent(value);
        releaseLock();
    }

    /**
     * Determines "show empty values as..." options.
     * @param value the empty values types - see the EMPTY_VALUES_ constants in
     * this class.
     * @throws CellException if value is outside the bounds.
     */
    public void setPlotEmptyValuesType(short value) throws CellException
    {
        if (!ArgumentChecks.checkEmptyValuesType(value)) throwBadArgument();

        getLock();
        getPlotApi().setEmptyValuesType(value);
        releaseLock();
    }

    /**
     * Sets the format of the plot.
     * @param value the plot format settings.
     * @throws CellException if incorrect format.
     */
    public void setPlotFormat(ChartFormat value) throws CellException
    {
        getLock();
        getPlotApi().setFormat(value);
        releaseLock();
    }

    /**
     * Specifies whether all series are treated as a stacked series.
     * @param value true if the series are to be treated as stacked series.
     */
    public void setPlotStacked(boolean value)
    {
        getLock();
        getPlotApi().setStacked(value);
        releaseLock();
    }

    /**
     * Sets whether to plot data from hidden rows and columns.
     * @param value set to true to only show information that is in visible rows
     * or columns. Set to false to show information from hidden rows and
     * columns.
     */
    public void setPlotVisibleValuesOnly(boolean value)
    {
        getLock();
        // As in isPlotVisibleValuesOnly, getModelSource locks again inside the lock already held
        // here. The model's lock has to accept the nested call.
        getModelSource().setPlotVisibleValuesOnly(value);
        releaseLock();
    }

    /**
     * Specifies the amount of explosion for the pie(s) in the plot.
     * @param explosion the percentage of explosion.
     * @throws CellException if explosion is outside the bounds.
     */
    public void setExplosion(int explosion) throws CellException
    {
        if (!ArgumentChecks.checkExplosion(explosion)) throwBadArgument();

        getLock();
        getPlotApi().setExplosion(explosion);
        releaseLock();
    }

    /**
     * Sets the format of specified chart series.
     * @param seriesIndex the series index (starting from 0).
     * @param value the format.
     * @throws CellException if no series currently selected or seriesIndex is
     * outside the bounds of the existing series sequence.
     */
    public void setSeriesFormat(int seriesIndex, ChartFormat value)
        throws CellException
    {
        getLock();
        getSeriesApi(seriesIndex).setFormat(value);
        releaseLock();
    }

    /**
     * Sets the type of current series.
     * @param type the series type.
     * @throws CellException if no series selected or type is outside the
     * bounds.
     */
    public void setSeriesType(short type) throws CellException
    {
        getLock();
        try
        {
            SeriesApi seriesApi = checkSeriesApi();
            // Unlike the other setters, this argument check runs after the lock is taken. Which types
            // are allowed is decided by the series itself, and the series is only available from the
            // SeriesApi fetched under the lock.
            if (!seriesApi.checkType(type)) throwBadArgument();
            seriesApi.setType(type);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the type of specified series.
     * @param seriesIndex the series index (starting from 0).
     * @param type the series type.
     * @throws CellException if no series currently selected, seriesIndex is
     * outside the bounds of the existing series sequence or type is outside
     * the bounds.
     */
    public void setSeriesType(int seriesIndex, short type) throws CellException
    {
        getLock();
        SeriesApi seriesApi = getSeriesApi(seriesIndex);
        try
        {
            if (!seriesApi.checkType(type)) throwBadArgument();
            seriesApi.setType(type);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets Y Axis index of an axis series.
     * @param seriesIndex the index of the series.
     * @param seriesYAxisIndex the desired Y Axis index for the series.
     * @throws CellException if the series cannot be accessed.
     */
    public void setSeriesYAxisIndex(int seriesIndex, int seriesYAxisIndex)
        throws CellException
    {
        getLock();
        getSeriesApi(seriesIndex).setYAxisIndex(seriesYAxisIndex);
        releaseLock();
    }

    /**
     * Specifies the angle of the first pie or doughnut slice.
     * @param value the start angle.
     * @throws CellException if value is outside the bounds.
     */
    public void setStartAngle(int value) throws CellException
    {
        if (!ArgumentChecks.checkStartAngle(value)) throwBadArgument();

        getLock();
        getPlotApi().setStartAngle(value);
        releaseLock();
    }

    /**
     * Specifies the spacing between each major tick.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the tick frequency.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleTickFrequency(short axisType, int axisGroup,
        int value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setTickFrequency(value);
        releaseLock();
    }

    /**
     * Sets the spacing between each tick label.
     * @param axisType the axis type. If the scale to change is the value
     * scale, then this parameter is ignored.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the label frequency.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleTickLabelFrequency(short axisType, int axisGroup,
        int value) throws CellException
    {
        getLock();
        getAxisScale(axisType, axisGroup).setLabelFrequency(value);
        releaseLock();
    }

    /**
     * Sets the scale type of the selected axis.
     * @param scaleType the scale type.
     * @throws CellException if selection type is not axis selected.
     */
    public void setAxisScaleType(short scaleType) throws CellException
    {
        // This changes the axis selected in the view. Use the overload with axisType and axisGroup
        // to address an axis directly.
        getLock();
        checkAxisApi().setScaleType(scaleType);
        releaseLock();
    }

    /**
     * Sets the scale type of the specified axis.
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param scaleType the scale type.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setAxisScaleType(short axisType, int axisGroup, short scaleType)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).setScaleType(scaleType);
        releaseLock();
    }

    /**
     * Sets the position of major tick mark labels on the specified axis.
     *
     * @param axisType the axis type.
     * @param axisGroup the axis group if applicable to the axis type. See
     * AXIS_X for an example usage of this parameter.
     * @param value the position - one of the TICK_ constants as defined in this
     * class.
     * @throws CellException if axisType or axisGroup are incorrect.
     */
    public void setTickLabelPosition(short axisType, int axisGroup, short value)
        throws CellException
    {
        getLock();
        checkAxis(axisType, axisGroup).getMajorTick().setLabelPosition(value);
        releaseLock();
    }

    /**
     * Sets the number of Y Axes in the chart.
     * @param value the number of Y Axes.
     */
    public void setYAxisCount(int value) throws CellException
    {
        if (!ArgumentChecks.checkYAxisCount(value)) throwBadArgument();

        getLock();
        getPlotApi().setAxesCountExtended(value, true);
        releaseLock();
    }

    /**
     * Specifies whether pie and doughnut series will be shown in different
     * colors or not.
     *
     * @param value set to true if pie and doughnut series will be shown in
     * different colors.
     */
    public void setVarySeriesColors(boolean value)
    {
        getLock();
        getPlotApi().setVaryColors(value);
        releaseLock();
    }

    // Selection type 0 means nothing is selected.
    private ValidationPrompt getSelectedElement() throws CellException
    {
        ValidationPrompt selInfo = getValidationPrompt();
        // A selection type of 0 means there is no element to act on.
        if (selInfo.getCurSelectedType() == 0) throwInvalidSelection();

        return selInfo;
    }

    // Selection type 5 is an axis.
    private AxisApi checkAxisApi() throws CellException
    {
        ValidationPrompt selInfo = getValidationPrompt();
        if (selInfo.getCurSelectedType() != 5)
        {
            // Every caller holds the lock taken by its public method; it is released before the
            // selection error is passed on.
            releaseLock();
            throwInvalidSelection();
        }
        // The cast relies on selection type 5 always carrying an AxisApi. Any other object
        // reported with that code would fail with a ClassCastException.
        return (AxisApi)selInfo.getSelectedObject();
    }

    // Selection types 10 and 12 are data labels.
    private DataLabelApi checkChartDataLabelApi() throws CellException
    {
        ValidationPrompt selInfo = getValidationPrompt();
        short type = selInfo.getCurSelectedType();
        // Both codes, 10 and 12, are accepted, and in both cases the selected object is cast to
        // DataLabelApi.
        if (type != 12 && type != 10)
            throwInvalidSelection();
        return (DataLabelApi)selInfo.getSelectedObject();
    }

    // Selection type 11 is a data point.
    private DataPointApi checkDataPointApi() throws CellException
    {
        ValidationPrompt selInfo = getValidationPrompt();
        if (selInfo.getCurSelectedType() != 11) throwInvalidSelection();
        // The cast relies on selection type 11 always carrying a DataPointApi.
        return (DataPointApi)selInfo.getSelectedObject();
    }

    /**
     * This is the selection-based counterpart of getAxisScale and needs an axis to be selected.
     */
    private AxisScale checkAxisScale() throws CellException
    {
        return checkAxisApi().getScale();
    }

    // Selection type 9 is a series.
    private SeriesApi checkSeriesApi() throws CellException
    {
        ValidationPrompt selInfo = getValidationPrompt();
        if (selInfo.getCurSelectedType() != 9) throwInvalidSelection();
        // The cast relies on selection type 9 always carrying a SeriesApi.
        return (SeriesApi)selInfo.getSelectedObject();
    }

    /**
     * Despite its name, this method checks nothing itself. Any CellException for a bad axisType or
     * axisGroup comes from model.getAxisAPI.
     */
    private AxisApi checkAxis(short axisType, int axisGroup)
        throws CellException
    {
        // Every caller holds the lock taken by its public method; it is released before a lookup
        // error is passed on.
        try
        {
            return model.getAxisAPI(axisType, axisGroup);
        }
        catch (CellException ex)
        {
            releaseLock();
            throw ex;
        }
    }

    private TitleApi checkAxisTitle(short axisType, int axisGroup)
        throws CellException
    {
        return checkAxis(axisType, axisGroup).getTitle();
    }

    private DataLabelApi checkSeriesDataLabelApi(int seriesIndex)
        throws CellException
    {
        // An out-of-range seriesIndex is rejected by model.getSeriesAPI before the data label is
        // reached.
        return getSeriesApi(seriesIndex).getDataLabel();
    }

    private DataLabelApi checkPointDataLabelApi(int seriesIndex, int pointIndex)
        throws CellException
    {
        // Both indexes are validated by model.getDataPointAPI before the data label is reached.
        return getPointApi(seriesIndex, pointIndex).getDataLabel();
    }

    private DataPointApi getPointApi(int seriesIndex, int pointIndex)
        throws CellException
    {
        // This lookup is the only validation of seriesIndex and pointIndex for the point methods.
        // Every caller holds the lock taken by its public method; it is released before a lookup
        // error is passed on.
        try
        {
            return model.getDataPointAPI(seriesIndex, pointIndex);
        }
        catch (CellException ex)
        {
            releaseLock();
            throw ex;
        }
    }

    private LegendApi getLegendApi()
    {
        return model.getLegendAPI();
    }

    private PlotApi getPlotApi()
    {
        return model.getPlotAPI();
    }

    private AxisScale getAxisScale(short axisType, int axisGroup)
        throws CellException
    {
        // Errors for a bad axisType or axisGroup come from the axis lookup in checkAxis, before
        // the scale is read.
        return checkAxis(axisType, axisGroup).getScale();
    }

    /**
     * This goes through getChartView, so it may create the view. The selection it returns always
     * belongs to this facade's current view.
     */
    private ValidationPrompt getValidationPrompt()
    {
        return getChartView().getSelectionInfo();
    }

    private SeriesApi getSeriesApi(int seriesIndex)
        throws CellException
    {
        // This lookup is the only validation of seriesIndex for the series methods.
        // Every caller holds the lock taken by its public method; it is released before a lookup
        // error is passed on.
        try
        {
            return model.getSeriesAPI(seriesIndex);
        }
        catch (CellException ex)
        {
            releaseLock();
            throw ex;
        }
    }

    private TitleApi getTitleApi()
    {
        return model.getTitleAPI();
    }

    /**
     * This helper must always throw. Callers write "if (!check) throwBadArgument();" and then go
     * on to take the lock and pass the value to the model. If it ever returned, a rejected value
     * would be applied anyway.
     */
    private static void throwBadArgument() throws BadArgumentException
    {
        Errors.throwBadArgument();
    }

    /**
     * This helper must always throw. getSelectedElement and the checkXxxApi methods go straight on
     * to return or cast the selected object after calling it.
     */
    private static void throwInvalidSelection() throws CellException
    {
        Errors.throwInvalidSelection();
    }
}
