/*
 * Builds and measures the run dependency graph of a constraint-layout container. buildGraph()
 * collects the runs of the container's children: axis, chain, guideline and helper runs. It clears
 * them all, applies each, and then groups connected runs by following dependencies out of the
 * container's own runs. basicMeasureWidgets() settles the sizes that can be found directly,
 * measureWidgets() finishes widgets whose dimensions have resolved since, and computeWrap() walks
 * the groups to find the wrap size of an axis. All measuring passes through measure(), which fills
 * the shared mMeasure object and hands it to mMeasurer, so mMeasurer must be assigned before any
 * measuring.
 */
package androidx.constraintlayout.core.widgets.analyzer;

import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.FIXED;
import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.MATCH_PARENT;
import static androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;

import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.HelperWidget;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds the runs of container mContainer in mRuns and the groups of connected runs in mGroups. It also keeps one
 * measure object mMeasure that is reused by every call to measure. buildGraph() sets mNeedBuildGraph to false once it has rebuilt both
 * lists.
 */
public final class WidgetRunGraph {
    /**
     * It starts true, so the first use finds the graph unbuilt. Within this class, only
     * buildGraph() sets it to false.
     */
    public boolean mNeedBuildGraph = true;
    public boolean mNeedRedoMeasures = true;
    /**
     * It is cleared and refilled in place by buildGraph(), so anyone holding this list sees the
     * new runs.
     */
    public ArrayList<WidgetRun> mRuns = new ArrayList<>();
    /**
     * measure() calls this directly, so it has to be set before basicMeasureWidgets() or
     * measureWidgets() run.
     */
    public BasicMeasure.Measurer mMeasurer;
    public BasicMeasure.Measure mMeasure;
    /**
     * findGroup() fills it through applyGroup(). buildGraph() clears it before grouping again.
     */
    public ArrayList<RunGroup> mGroups;
    public ConstraintWidgetContainer container;
    public ConstraintWidgetContainer mContainer;

    // Recursively puts the run of the node, and every run linked to it, into one group
    public final void applyGroup(DependencyNode node, int orientation, int direction, ArrayList groups, RunGroup group) {
        WidgetRun run = node.run;
        if (run.runGroup == null) {
            ConstraintWidget root = container;
            if (run != root.horizontalRun && run != root.verticalRun) {
                if (group == null) {
                    // A null group means this call began a new search. The first ungrouped run
                    // reached opens a group, and all later runs reached from it join that group.
                    group = new RunGroup(run, direction);
                    groups.add(group);
                }
                // The group is assigned before recursing, so links that lead back to this run stop
                // at the null check.
                run.runGroup = group;
                group.add(run);
                // The walk follows both the nodes that depend on this run and the nodes this run
                // targets, so runs linked in either direction end up in the same group.
                for (Dependency dependency : run.start.dependencies) {
                    if (dependency instanceof DependencyNode) {
                        applyGroup((DependencyNode) dependency, orientation, 0, groups, group);
                    }
                }
                for (Dependency dependency : run.end.dependencies) {
                    if (dependency instanceof DependencyNode) {
                        applyGroup((DependencyNode) dependency, orientation, 1, groups, group);
                    }
                }
                // The baseline node list is followed only for orientation 1 on vertical runs.
                if (orientation == 1 && run instanceof VerticalWidgetRun) {
                    for (Dependency dependency : ((VerticalWidgetRun) run).baseline.dependencies) {
                        if (dependency instanceof DependencyNode) {
                            applyGroup((DependencyNode) dependency, orientation, 2, groups, group);
                        }
                    }
                }
                for (DependencyNode target : run.start.targets) {
                    applyGroup(target, orientation, 0, groups, group);
                }
                for (DependencyNode target : run.end.targets) {
                    applyGroup(target, orientation, 1, groups, group);
                }
                if (orientation == 1 && run instanceof VerticalWidgetRun) {
                    for (DependencyNode target : ((VerticalWidgetRun) run).baseline.targets) {
                        applyGroup(target, orientation, 2, groups, group);
                    }
                }
            }
        }
    }

    // Sets the behaviours of the widgets' runs and measures the widgets whose size can be found directly
    public final void basicMeasureWidgets(ConstraintWidgetContainer container) {
        // Widgets are handled one at a time. A continue leaves measured false, so measureWidgets()
        // can finish that widget in a later pass.
        for (ConstraintWidget widget : container.mChildren) {
            DimensionBehaviour[] behaviours = widget.mListDimensionBehaviors;
            int width = 0;
            DimensionBehaviour horizontalBehaviour = behaviours[0];
            DimensionBehaviour verticalBehaviour = behaviours[1];
            // Widgets that are GONE are not measured, but they are still flagged as measured at
            // the end.
            if (widget.getVisibility() != ConstraintWidget.GONE) {
                float horizontalPercent = widget.mMatchConstraintPercentWidth;
                DimensionBehaviour fallbackBehaviour = WRAP_CONTENT;
                // A percent below 1 on a MATCH_CONSTRAINT axis forces match type 2. For example, a
                // width percent of 0.5 sets mMatchConstraintDefaultWidth to 2, even if another
                // type was set before.
                if (horizontalPercent < 1.0F && horizontalBehaviour == MATCH_CONSTRAINT) {
                    widget.mMatchConstraintDefaultWidth = 2;
                }
                float verticalPercent = widget.mMatchConstraintPercentHeight;
                if (verticalPercent < 1.0F && verticalBehaviour == MATCH_CONSTRAINT) {
                    widget.mMatchConstraintDefaultHeight = 2;
                }
                // A positive ratio sets match type 3 on a side with MATCH_CONSTRAINT. When both sides have
                // MATCH_CONSTRAINT, only a type still at 0 is changed.
                if (widget.mDimensionRatio > 0.0F) {
                    // With a ratio, the MATCH_CONSTRAINT side is sized from the other side when
                    // that side is WRAP_CONTENT or FIXED. If the width is MATCH_CONSTRAINT against
                    // a fixed or wrapped height, the width gets type 3. If the height is
                    // MATCH_CONSTRAINT against a fixed or wrapped width, the height gets type 3.
                    if (horizontalBehaviour == MATCH_CONSTRAINT && (verticalBehaviour == WRAP_CONTENT || verticalBehaviour == FIXED)) {
                        widget.mMatchConstraintDefaultWidth = 3;
                    } else if (verticalBehaviour != MATCH_CONSTRAINT || horizontalBehaviour != WRAP_CONTENT && horizontalBehaviour != FIXED) {
                        if (horizontalBehaviour == MATCH_CONSTRAINT && verticalBehaviour == MATCH_CONSTRAINT) {
                            if (widget.mMatchConstraintDefaultWidth == 0) {
                                widget.mMatchConstraintDefaultWidth = 3;
                            }
                            if (widget.mMatchConstraintDefaultHeight == 0) {
                                widget.mMatchConstraintDefaultHeight = 3;
                            }
                        }
                    } else {
                        widget.mMatchConstraintDefaultHeight = 3;
                    }
                }
                // Match type 1 needs both anchors of the axis set. Otherwise the axis is treated
                // as WRAP_CONTENT for this pass only.
                if (horizontalBehaviour == MATCH_CONSTRAINT && widget.mMatchConstraintDefaultWidth == 1 && (widget.mLeft.mTarget == null || widget.mRight.mTarget == null)) {
                    horizontalBehaviour = WRAP_CONTENT;
                }
                if (verticalBehaviour == MATCH_CONSTRAINT && widget.mMatchConstraintDefaultHeight == 1 && (widget.mTop.mTarget == null || widget.mBottom.mTarget == null)) {
                    verticalBehaviour = WRAP_CONTENT;
                }
                WidgetRun horizontalRun = widget.horizontalRun;
                // The adjusted behaviours and the current match types are copied onto the runs
                // before sizing, so the runs see the WRAP_CONTENT fallback chosen above.
                horizontalRun.dimensionBehavior = horizontalBehaviour;
                int horizontalMatchType = widget.mMatchConstraintDefaultWidth;
                horizontalRun.matchConstraintsType = horizontalMatchType;
                WidgetRun verticalRun = widget.verticalRun;
                verticalRun.dimensionBehavior = verticalBehaviour;
                int verticalMatchType = widget.mMatchConstraintDefaultHeight;
                verticalRun.matchConstraintsType = verticalMatchType;
                int height;
                // Every branch that breaks out of this block leaves width, height and both
                // behaviours ready for the single measure call that follows it.
                sizes: {
                    // This branch runs when either axis has a behaviour other than MATCH_PARENT,
                    // FIXED or WRAP_CONTENT. The else branch sizes widgets whose axes are all
                    // among those three.
                    if (horizontalBehaviour != MATCH_PARENT && horizontalBehaviour != FIXED && horizontalBehaviour != WRAP_CONTENT
                            || verticalBehaviour != MATCH_PARENT && verticalBehaviour != FIXED && verticalBehaviour != WRAP_CONTENT) {
                        if (horizontalBehaviour == MATCH_CONSTRAINT && (verticalBehaviour == WRAP_CONTENT || verticalBehaviour == FIXED)) {
                            if (horizontalMatchType == 3) {
                                if (verticalBehaviour == WRAP_CONTENT) {
                                    // The widget is measured first so that widget.getHeight() returns a
                                    // real height.
                                    measure(widget, WRAP_CONTENT, 0, WRAP_CONTENT, 0);
                                }
                                height = widget.getHeight();
                                // +0.5 rounds to the nearest pixel. For example, height 100 with ratio
                                // 1.5 gives width 150.
                                width = (int) (height * widget.mDimensionRatio + 0.5F);
                                horizontalBehaviour = FIXED;
                                verticalBehaviour = FIXED;
                                break sizes;
                            }
                            if (horizontalMatchType == 1) {
                                measure(widget, WRAP_CONTENT, 0, verticalBehaviour, 0);
                                widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                                // Only a provisional width is stored in wrapValue. The widget stays
                                // unmeasured.
                                continue;
                            }
                            if (horizontalMatchType == 2) {
                                DimensionBehaviour parentBehaviour = container.mListDimensionBehaviors[0];
                                // A percent width is settled here only when the container's width
                                // is FIXED or MATCH_PARENT. Otherwise control goes on to the
                                // vertical checks.
                                if (parentBehaviour == FIXED || parentBehaviour == MATCH_PARENT) {
                                    // For example, percent 0.5 of a 301-wide container gives
                                    // (int)(150.5 + 0.5) = 151.
                                    width = (int) (horizontalPercent * container.getWidth() + 0.5F);
                                    height = widget.getHeight();
                                    fallbackBehaviour = FIXED;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            } else {
                                ConstraintAnchor[] anchors = widget.mListAnchors;
                                // With match type 0 and a missing horizontal anchor, height
                                // becomes 0 and the width is measured as WRAP_CONTENT, since
                                // fallbackBehaviour still holds WRAP_CONTENT here.
                                if (anchors[0].mTarget == null || anchors[1].mTarget == null) {
                                    height = 0;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            }
                        }
                        if (verticalBehaviour == MATCH_CONSTRAINT && (horizontalBehaviour == WRAP_CONTENT || horizontalBehaviour == FIXED)) {
                            if (verticalMatchType == 3) {
                                if (horizontalBehaviour == WRAP_CONTENT) {
                                    measure(widget, WRAP_CONTENT, 0, WRAP_CONTENT, 0);
                                }
                                width = widget.getWidth();
                                float ratio = widget.mDimensionRatio;
                                // A ratio side of -1 inverts the ratio. Width 200 with ratio 2 then gives
                                // height 100 instead of 400.
                                if (widget.getDimensionRatioSide() == -1) {
                                    ratio = 1.0F / ratio;
                                }
                                height = (int) (width * ratio + 0.5F);
                                horizontalBehaviour = FIXED;
                                verticalBehaviour = FIXED;
                                break sizes;
                            }
                            if (verticalMatchType == 1) {
                                measure(widget, horizontalBehaviour, 0, WRAP_CONTENT, 0);
                                widget.verticalRun.dimension.wrapValue = widget.getHeight();
                                continue;
                            }
                            if (verticalMatchType == 2) {
                                DimensionBehaviour parentBehaviour = container.mListDimensionBehaviors[1];
                                // The height percentage applies only when the container's height
                                // is FIXED or MATCH_PARENT. For example, percent 0.25 of a
                                // 402-high container gives (int)(100.5 + 0.5) = 101.
                                if (parentBehaviour == FIXED || parentBehaviour == MATCH_PARENT) {
                                    width = widget.getWidth();
                                    height = (int) (verticalPercent * container.getHeight() + 0.5F);
                                    verticalBehaviour = FIXED;
                                    break sizes;
                                }
                            } else {
                                ConstraintAnchor[] anchors = widget.mListAnchors;
                                if (anchors[2].mTarget == null || anchors[3].mTarget == null) {
                                    height = 0;
                                    horizontalBehaviour = fallbackBehaviour;
                                    break sizes;
                                }
                            }
                        }
                        // Past this point, both behaviours are MATCH_CONSTRAINT.
                        if (horizontalBehaviour != MATCH_CONSTRAINT || verticalBehaviour != MATCH_CONSTRAINT) {
                            continue;
                        }
                        // When either axis wraps (type 1), both axes are measured as WRAP_CONTENT.
                        // The results are kept only as wrapValue hints, and the widget stays
                        // unmeasured.
                        if (horizontalMatchType == 1 || verticalMatchType == 1) {
                            measure(widget, WRAP_CONTENT, 0, WRAP_CONTENT, 0);
                            widget.horizontalRun.dimension.wrapValue = widget.getWidth();
                            widget.verticalRun.dimension.wrapValue = widget.getHeight();
                            continue;
                        }
                        DimensionBehaviour[] parentBehaviours;
                        // Percent sizing on both axes applies only when both types are 2 and both
                        // container behaviours are FIXED.
                        if (verticalMatchType != 2 || horizontalMatchType != 2 || (parentBehaviours = container.mListDimensionBehaviors)[0] != FIXED || parentBehaviours[1] != FIXED) {
                            continue;
                        }
                        width = (int) (horizontalPercent * container.getWidth() + 0.5F);
                        height = (int) (verticalPercent * container.getHeight() + 0.5F);
                        horizontalBehaviour = FIXED;
                        verticalBehaviour = FIXED;
                    } else {
                        // Axes that are not MATCH_PARENT keep the widget's current size, which
                        // measure() then receives as a FIXED or WRAP_CONTENT dimension.
                        width = widget.getWidth();
                        if (horizontalBehaviour == MATCH_PARENT) {
                            // For example, a container 500 wide with left margin 16 and right margin 24 gives 460.
                            width = container.getWidth() - widget.mLeft.mMargin - widget.mRight.mMargin;
                            horizontalBehaviour = FIXED;
                        }
                        height = widget.getHeight();
                        if (verticalBehaviour == MATCH_PARENT) {
                            height = container.getHeight() - widget.mTop.mMargin - widget.mBottom.mMargin;
                            verticalBehaviour = FIXED;
                        }
                    }
                }
                measure(widget, horizontalBehaviour, width, verticalBehaviour, height);
                // After measuring, both dimension nodes are resolved to the size the measurer
                // returned, not necessarily to the width and height passed in.
                widget.horizontalRun.dimension.resolve(widget.getWidth());
                widget.verticalRun.dimension.resolve(widget.getHeight());
            }
            // This is reached after every break and for GONE widgets, but never after a continue.
            widget.measured = true;
        }
    }

    // Rebuilds the list of runs from the container's widgets and groups them again
    public final void buildGraph() {
        // The order in mRuns is: the container's two runs first, then each child's horizontal,
        // vertical and any helper or guideline run, and then all chain runs.
        ArrayList<WidgetRun> runs = mRuns;
        runs.clear();
        // The container's own runs go through clear() before being added back first.
        mContainer.horizontalRun.clear();
        mContainer.verticalRun.clear();
        runs.add(mContainer.horizontalRun);
        runs.add(mContainer.verticalRun);
        // The set is created only when a chain is met, so a layout without chains never allocates
        // it.
        HashSet chainRuns = null;
        for (ConstraintWidget widget : mContainer.mChildren) {
            WidgetRun run;
            if (widget instanceof Guideline) {
                // A Guideline contributes only its GuidelineReference run, never its own axis runs.
                run = new GuidelineReference(widget);
            } else {
                // In a horizontal chain, the widget's run is kept in horizontalChainRun and reused
                // on later rebuilds; it replaces the widget's horizontal run. These runs are appended after all
                // others, in HashSet order, which Java does not fix.
                if (widget.isInHorizontalChain()) {
                    if (widget.horizontalChainRun == null) {
                        widget.horizontalChainRun = new ChainRun(widget, 0);
                    }
                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }
                    chainRuns.add(widget.horizontalChainRun);
                } else {
                    // A widget outside a horizontal chain contributes its own horizontalRun. The
                    // same choice is made independently for the vertical axis below.
                    runs.add(widget.horizontalRun);
                }
                if (widget.isInVerticalChain()) {
                    if (widget.verticalChainRun == null) {
                        widget.verticalChainRun = new ChainRun(widget, 1);
                    }
                    if (chainRuns == null) {
                        chainRuns = new HashSet<>();
                    }
                    chainRuns.add(widget.verticalChainRun);
                } else {
                    runs.add(widget.verticalRun);
                }
                // Only HelperWidget widgets add a HelperReferences run. Every other widget moves on here.
                if (!(widget instanceof HelperWidget)) {
                    continue;
                }
                run = new HelperReferences(widget);
            }
            runs.add(run);
        }
        if (chainRuns != null) {
            runs.addAll(chainRuns);
        }
        // Every run goes through clear() before any run goes through apply(), so no apply() call
        // meets a run that has not yet been through clear() in this pass.
        for (WidgetRun run : runs) {
            run.clear();
        }
        for (WidgetRun run : runs) {
            // Runs whose widget is the container skip apply().
            if (run.widget == mContainer) {
                continue;
            }
            run.apply();
        }
        // Grouping starts from the container's horizontal run with orientation 0 and its vertical
        // run with orientation 1. Only runs reachable from those nodes are put into groups by this
        // call.
        mGroups.clear();
        findGroup(container.horizontalRun, 0, mGroups);
        findGroup(container.verticalRun, 1, mGroups);
        mNeedBuildGraph = false;
    }

    // Returns the largest size needed by the groups of the given orientation
    public final int computeWrap(ConstraintWidgetContainer container, int orientation) {
        // Sizes are added up as long values, and only the largest, cast to int, is returned. This
        // gives 0 when there are no groups.
        int count = this.mGroups.size();
        long wrapSize = 0L;
        long groupSize = 0L;
        int index = 0;
        while (index < count) {
            RunGroup group = this.mGroups.get(index);
            WidgetRun firstRun = group.firstRun;
            // A group counts for this orientation if its first run is a ChainRun of that
            // orientation. Otherwise it must be a horizontal run for 0 or a vertical run for 1. Groups that fail the
            // test add 0.
            if (firstRun instanceof ChainRun ? ((ChainRun) firstRun).orientation == orientation : orientation == 0 ? firstRun instanceof HorizontalWidgetRun : firstRun instanceof VerticalWidgetRun) {
                DependencyNode containerStart = (orientation == 0 ? container.horizontalRun : container.verticalRun).start;
                DependencyNode containerEnd = (orientation == 0 ? container.horizontalRun : container.verticalRun).end;
                // startSide and endSide tell whether the group's first run is attached to the
                // container's start node or end node on this axis.
                boolean startSide = firstRun.start.targets.contains(containerStart);
                boolean endSide = group.firstRun.end.targets.contains(containerEnd);
                long dimension = group.firstRun.getWrapDimension();
                if (startSide && endSide) {
                    // traverseStart from 0 gives the farthest end reached forward from the start
                    // node. traverseEnd from 0 gives the smallest start reached backward from the
                    // end node, which is why minEnd is negated below.
                    long maxStart = traverseStart(group.firstRun.start, 0L);
                    long minEnd = traverseEnd(group.firstRun.end, 0L);
                    long endGap = maxStart - dimension;
                    WidgetRun run = group.firstRun;
                    int endMargin = run.end.margin;
                    if (endGap >= -endMargin) {
                        endGap += (long) endMargin;
                    }
                    long startSpace = -minEnd - dimension;
                    long startMargin = run.start.margin;
                    long startGap = startSpace - startMargin;
                    if (startGap >= startMargin) {
                        startGap -= startMargin;
                    }
                    ConstraintWidget widget = run.widget;
                    float bias;
                    if (orientation == 0) {
                        bias = widget.getHorizontalBiasPercent();
                    } else if (orientation == 1) {
                        bias = widget.getVerticalBiasPercent();
                    } else {
                        // Any orientation other than 0 or 1 gives bias −1, so gap is 0 and runSize
                        // reduces to the run's own dimension.
                        bias = -1.0F;
                    }
                    // A bias of 0 or below gives a gap of 0. For example, with bias 0.5 and both
                    // gaps 10, gap = 20 + 20 = 40, and runSize is 20 + dimension + 20.
                    float gap = bias > 0.0F ? (long) (endGap / (1.0F - bias) + startGap / bias) : 0L;
                    long biasedGap = (long) (gap * bias + 0.5F);
                    long runSize = biasedGap + dimension + (long) ((1.0F - bias) * gap + 0.5F);
                    WidgetRun biasedRun = group.firstRun;
                    // The group's span is the biased run size plus the start margin, minus the end
                    // margin.
                    groupSize = biasedRun.start.margin + runSize - biasedRun.end.margin;
                } else {
                    WidgetRun run = group.firstRun;
                    long startSize;
                    long endSize;
                    // When only the start is attached, the result is the farthest end reached from
                    // the start node, or the start margin plus the run's own size, whichever is
                    // larger.
                    if (startSide) {
                        DependencyNode startNode = run.start;
                        startSize = traverseStart(startNode, startNode.margin);
                        endSize = group.firstRun.start.margin + dimension;
                        groupSize = Math.max(startSize, endSize);
                    } else if (!endSide) {
                        // When neither side is attached, the result is the run's wrap size plus
                        // its start margin minus its end margin.
                        long startMargin = run.start.margin;
                        groupSize = run.getWrapDimension() + startMargin - group.firstRun.end.margin;
                    } else {
                        DependencyNode endNode = run.end;
                        // When only the end is attached, the result is the negated smallest start
                        // reached backward from the end node, or the end-side size, whichever is
                        // larger.
                        long minEnd = traverseEnd(endNode, endNode.margin);
                        endSize = -group.firstRun.end.margin + dimension;
                        startSize = -minEnd;
                        groupSize = Math.max(startSize, endSize);
                    }
                }
            }
            // A group of the other orientation leaves groupSize at 0, so it never raises the
            // result. groupSize is reset after every group.
            wrapSize = Math.max(wrapSize, groupSize);
            index++;
            groupSize = 0L;
        }
        return (int) wrapSize;
    }

    // Measures the widget through the measurer and applies the measured size and baseline
    public final void measure(ConstraintWidget widget, DimensionBehaviour horizontalBehaviour, int horizontalDimension, DimensionBehaviour verticalBehaviour, int verticalDimension) {
        // mMeasure is shared, so the results must be read right after the measurer call, before the next
        // call to measure.
        BasicMeasure.Measure measure = mMeasure;
        measure.horizontalBehavior = horizontalBehaviour;
        measure.verticalBehavior = verticalBehaviour;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        // The measurer receives the shared object, and the results are read back from that same
        // object right after the call.
        mMeasurer.measure(widget, measure);
        widget.setWidth(mMeasure.measuredWidth);
        widget.setHeight(mMeasure.measuredHeight);
        BasicMeasure.Measure result = mMeasure;
        widget.setHasBaseline(result.measuredHasBaseline);
        // This replaces the flag taken from measuredHasBaseline. The baseline distance receives
        // measuredBaseline, and the flag is true only when it is positive.
        widget.setBaselineDistance(result.measuredBaseline);
    }

    // Measures the widgets not yet measured whose dimensions have been resolved
    public final void measureWidgets() {
        // This loop uses container, which the constructor points at the same object as mContainer.
        for (ConstraintWidget widget : container.mChildren) {
            // Widgets already measured by basicMeasureWidgets() or an earlier pass are skipped.
            if (widget.measured) {
                continue;
            }
            DimensionBehaviour[] behaviours = widget.mListDimensionBehaviors;
            int verticalWrap = 0;
            DimensionBehaviour horizontalBehaviour = behaviours[0];
            DimensionBehaviour verticalBehaviour = behaviours[1];
            int horizontalMatchType = widget.mMatchConstraintDefaultWidth;
            int verticalMatchType = widget.mMatchConstraintDefaultHeight;
            // An axis wraps when its behaviour is WRAP_CONTENT, or MATCH_CONSTRAINT with match type 1.
            int horizontalWrap = horizontalBehaviour != WRAP_CONTENT && (horizontalBehaviour != MATCH_CONSTRAINT || horizontalMatchType != 1) ? 0 : 1;
            if (verticalBehaviour == WRAP_CONTENT || verticalBehaviour == MATCH_CONSTRAINT && verticalMatchType == 1) {
                verticalWrap = 1;
            }
            DependencyNode horizontalDimension = widget.horizontalRun.dimension;
            boolean horizontalResolved = horizontalDimension.resolved;
            DependencyNode verticalDimension = widget.verticalRun.dimension;
            boolean verticalResolved = verticalDimension.resolved;
            // When both axes are resolved, the widget is measured at exactly the resolved sizes
            // and is finished.
            if (horizontalResolved && verticalResolved) {
                measure(widget, FIXED, horizontalDimension.value, FIXED, verticalDimension.value);
                widget.measured = true;
            } else {
                DimensionDependency dimension;
                int value;
                // When only one axis is resolved, it is used only if the other axis wraps, and
                // that axis is measured as WRAP_CONTENT. A widget that fits neither case is left
                // unmeasured for a later pass.
                if (horizontalResolved && verticalWrap != 0) {
                    measure(widget, FIXED, horizontalDimension.value, WRAP_CONTENT, verticalDimension.value);
                    dimension = widget.verticalRun.dimension;
                    value = widget.getHeight();
                    // With MATCH_CONSTRAINT, the measured size becomes only the hint wrapValue and the widget
                    // stays unmeasured. Otherwise the size is resolved and the widget is done.
                    if (verticalBehaviour != MATCH_CONSTRAINT) {
                        dimension.resolve(value);
                        widget.measured = true;
                    } else {
                        dimension.wrapValue = value;
                    }
                } else if (verticalResolved && horizontalWrap != 0) {
                    measure(widget, WRAP_CONTENT, horizontalDimension.value, FIXED, verticalDimension.value);
                    dimension = widget.horizontalRun.dimension;
                    value = widget.getWidth();
                    if (horizontalBehaviour != MATCH_CONSTRAINT) {
                        dimension.resolve(value);
                        widget.measured = true;
                    } else {
                        dimension.wrapValue = value;
                    }
                }
            }
            // The baseline is resolved only for finished widgets, using the distance set by measure.
            if (widget.measured) {
                DimensionDependency baseline = widget.verticalRun.baselineDimension;
                if (baseline != null) {
                    // baselineDimension can be null, and then no baseline is resolved even for a
                    // measured widget.
                    baseline.resolve(widget.getBaselineDistance());
                }
            }
        }
    }

    /**
     * container and mContainer both refer to the container. mMeasurer stays null until it is assigned.
     */
    public WidgetRunGraph(ConstraintWidgetContainer container) {
        new ArrayList<>();
        mMeasurer = null;
        // This is the only Measure object the graph creates. Every measure() call reuses it.
        mMeasure = new BasicMeasure.Measure();
        mGroups = new ArrayList<>();
        this.container = container;
        mContainer = container;
    }

    // Starts a group search from every node that depends on the run
    public final void findGroup(WidgetRun run, int orientation, ArrayList<RunGroup> groups) {
        for (Dependency dependency : run.start.dependencies) {
            if (dependency instanceof DependencyNode) {
                applyGroup((DependencyNode) dependency, orientation, 0, groups, null);
                continue;
            }
            if (dependency instanceof WidgetRun) {
                applyGroup(((WidgetRun) dependency).start, orientation, 0, groups, null);
            }
        }
        for (Dependency dependency : run.end.dependencies) {
            if (dependency instanceof DependencyNode) {
                applyGroup((DependencyNode) dependency, orientation, 1, groups, null);
                continue;
            }
            if (dependency instanceof WidgetRun) {
                applyGroup(((WidgetRun) dependency).end, orientation, 1, groups, null);
            }
        }
        if (orientation == 1) {
            // For orientation 1 the run is cast to VerticalWidgetRun, so passing any other run
            // type with orientation 1 throws ClassCastException.
            for (Dependency dependency : ((VerticalWidgetRun) run).baseline.dependencies) {
                if (dependency instanceof DependencyNode) {
                    applyGroup((DependencyNode) dependency, orientation, 2, groups, null);
                }
            }
        }
    }

    // Largest end position reached from the node through the nodes that depend on it (RunGroup's)
    private long traverseStart(DependencyNode node, long startPosition) {
        WidgetRun run = node.run;
        // A HelperReferences run ends the walk, and it adds only the position at which it was
        // reached.
        if (run instanceof HelperReferences) {
            return startPosition;
        }
        long position = startPosition;
        for (Dependency dependency : node.dependencies) {
            if (dependency instanceof DependencyNode) {
                DependencyNode nextNode = (DependencyNode) dependency;
                // Nodes of the same run are skipped here. The run's own end is reached below, and
                // only when the walk came in through its start.
                if (nextNode.run != run) {
                    position = Math.max(position, traverseStart(nextNode, startPosition + nextNode.margin));
                }
            }
        }
        // From a start node the walk crosses the run itself, placing its end wrapDimension further
        // on. For example, a start at 10 with wrap size 40 puts the end at 50, and 50 minus the
        // end margin is also a candidate.
        if (node == run.start) {
            long dimension = run.getWrapDimension();
            position = Math.max(position, traverseStart(run.end, startPosition + dimension));
            position = Math.max(position, startPosition + dimension - run.end.margin);
        }
        return position;
    }

    // Smallest start position reached from the node through the nodes that depend on it (RunGroup's)
    private long traverseEnd(DependencyNode node, long startPosition) {
        // This mirrors traverseStart toward smaller positions: min replaces max, and the run's
        // size is subtracted instead of added.
        WidgetRun run = node.run;
        if (run instanceof HelperReferences) {
            return startPosition;
        }
        long position = startPosition;
        for (Dependency dependency : node.dependencies) {
            if (dependency instanceof DependencyNode) {
                DependencyNode nextNode = (DependencyNode) dependency;
                if (nextNode.run != run) {
                    position = Math.min(position, traverseEnd(nextNode, startPosition + nextNode.margin));
                }
            }
        }
        // From an end node the walk crosses the run backward. For example, an end at 0 with wrap
        // size 40 places the start at −40, and −40 minus the start margin is also a candidate.
        if (node == run.end) {
            long dimension = run.getWrapDimension();
            position = Math.min(position, traverseEnd(run.start, startPosition - dimension));
            position = Math.min(position, startPosition - dimension - run.start.margin);
        }
        return position;
    }
}
