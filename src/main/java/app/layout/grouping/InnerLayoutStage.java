/*
 * Runs a core layouter on a graph whose grouping data providers have been taken off, then runs a
 * recursive group layouter over the result. doLayout and canLayout first hide group nodes through
 * saveFixedGroups, then save and remove the three grouping providers, call the core layouter, put
 * the providers back, and finally unhide everything and run the group layouter in releaseGraph.
 * The saved providers and the hider are instance fields shared by these steps, so save and detach
 * must be paired with restore and release on the same instance.
 */
package app.layout.grouping;

import app.base.GraphHider;
import app.layout.AbstractLayoutStage;
import app.layout.LayoutGraph;
import app.layout.Layouter;
import app.list.Config;
import app.list.Document2;
import app.list.NodeIterator;
import app.list.Predicate;

import java.util.HashSet;

public class InnerLayoutStage extends AbstractLayoutStage {
   public static boolean active;
   /**
    * Created with fit-to-content on. Its fit-to-content flag also serves as the fixed-groups
    * switch, and its node layouter is the one set through setCore.
    */
   private RecursiveGroupLayouter groupLayouter = new RecursiveGroupLayouter();
   /**
    * Hider for the group nodes hidden in saveFixedGroups; it stays null when the graph has no
    * GROUP_KEY provider, and releaseGraph then does nothing.
    */
   private GraphHider groupedGraph;
   private Predicate savedGroupData;
   private Predicate savedGroupNodes;
   private Predicate savedGroupAux;

   public InnerLayoutStage() {
      this.groupLayouter.setFitToContent(true);
   }

   public InnerLayoutStage(Layouter coreLayouter) {
      this();
      this.setCoreLayouter(coreLayouter);
   }

   public boolean isFixedGroupsEnabled() {
      return this.groupLayouter.getFitToContent();
   }

   public void setFixedGroupsEnabled(boolean enabled) {
      this.groupLayouter.setFitToContent(enabled);
   }

   /**
    * The order matters: saveFixedGroups reads GROUP_KEY, NODE_ID_KEY and PARENT_KEY, which
    * detachGroupData then removes.
    */
   public void beginLayout(LayoutGraph graph) {
      this.saveFixedGroups(graph);
      this.detachGroupData(graph);
   }

   /**
    * The providers are put back before releaseGraph, so they are on the graph when the recursive
    * group layouter runs.
    */
   public void finishLayout(LayoutGraph graph) {
      this.restoreGroupData(graph);
      this.releaseGraph();
   }

   // Hides group nodes: all of them when enabled, otherwise only those whose parent is in the graph.
   void saveFixedGroups(Config graph) {
      boolean altMode = GroupingSupport.altMode;
      boolean breakMode = GroupingSupport.breakMode;
      Predicate groupProvider = graph.getDataProvider(GroupingKeys.GROUP_KEY);
      if (groupProvider != null) {
         // When disabled, the ids of all nodes are collected first, and a group node is then
         // hidden only if its PARENT_KEY value is one of those ids.
         boolean enabled = this.isFixedGroupsEnabled();
         HashSet ids = new HashSet();
         Predicate idProvider;
         NodeIterator cursor;
         collected:
         {
            parents:
            {
               if (!altMode) {
                  if (!enabled) {
                     idProvider = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
                     NodeIterator allNodes = graph.nodes();
                     do {
                        if (!allNodes.ok()) {
                           break;
                        }

                        ids.add(idProvider.get(allNodes.node()));
                        cursor = allNodes;
                        if (altMode) {
                           break collected;
                        }

                        cursor.next();
                        if (breakMode) {
                           break parents;
                        }
                     } while (!breakMode);
                  }

                  // The hider exists only when the graph has a GROUP_KEY provider.
                  this.groupedGraph = new GraphHider(graph);
                  if (altMode) {
                     return;
                  }
               }

               idProvider = graph.getDataProvider(GroupingKeys.PARENT_KEY);
            }

            cursor = graph.nodes();
         }

         NodeIterator nodes = cursor;
         boolean found;
         do {
            if (!nodes.ok()) {
               return;
            }

            // Nodes that GROUP_KEY does not mark as groups are never hidden.
            Document2 node = nodes.node();
            found = groupProvider.getBool(node);
            if (!altMode) {
               hide:
               {
                  if (found) {
                     found = enabled;
                     if (!altMode) {
                        if (found) {
                           this.groupedGraph.hide(node);
                           break hide;
                        }

                        found = ids.contains(idProvider.get(node));
                     }

                     if (altMode) {
                        continue;
                     }

                     if (found) {
                        this.groupedGraph.hide(node);
                     }
                  }
               }

               nodes.next();
               found = breakMode;
            }
         } while (!found);
      }
   }

   // Unhides the hidden nodes and runs the recursive group layouter on the graph.
   void releaseGraph() {
      GraphHider hider = this.groupedGraph;
      if (!GroupingSupport.altMode) {
         if (hider == null) {
            return;
         }

         hider = this.groupedGraph;
      }

      // Everything is unhidden before the group layouter runs, so it works on the whole graph.
      hider.unhideAll();
      this.groupLayouter.doLayout((LayoutGraph)this.groupedGraph.getGraph());
      this.groupedGraph = null;
   }

   public void setCore(Layouter layouter) {
      this.groupLayouter.setNodeLayouter(layouter);
   }

   public Layouter getCore() {
      return this.groupLayouter.getNodeLayouter();
   }

   void detachGroupData(Config graph) {
      boolean altMode = GroupingSupport.altMode;
      // All three providers are saved even when absent; only the ones present are removed, and
      // restoreGroupData re-adds only the non-null ones.
      this.savedGroupData = graph.getDataProvider(GroupingKeys.GROUP_KEY);
      this.savedGroupNodes = graph.getDataProvider(GroupingKeys.PARENT_KEY);
      this.savedGroupAux = graph.getDataProvider(GroupingKeys.NODE_ID_KEY);
      Predicate saved = this.savedGroupData;
      if (!altMode) {
         if (saved != null) {
            graph.removeDataProvider(GroupingKeys.GROUP_KEY);
         }

         saved = this.savedGroupNodes;
      }

      if (!altMode) {
         if (saved != null) {
            graph.removeDataProvider(GroupingKeys.PARENT_KEY);
         }

         saved = this.savedGroupAux;
      }

      if (saved != null) {
         graph.removeDataProvider(GroupingKeys.NODE_ID_KEY);
      }

   }

   void restoreGroupData(Config graph) {
      boolean altMode = GroupingSupport.altMode;
      Predicate saved = this.savedGroupData;
      InnerLayoutStage stage;
      if (!altMode) {
         if (saved != null) {
            graph.addDataProvider(GroupingKeys.GROUP_KEY, this.savedGroupData);
         }

         saved = this.savedGroupNodes;
      }

      if (!altMode) {
         if (saved != null) {
            graph.addDataProvider(GroupingKeys.PARENT_KEY, this.savedGroupNodes);
         }

         stage = this;
         if (altMode) {
            stage.savedGroupAux = null;
            return;
         }

         saved = stage.savedGroupAux;
      }

      if (saved != null) {
         graph.addDataProvider(GroupingKeys.NODE_ID_KEY, this.savedGroupAux);
      }

      // The fields are cleared, so a later restore without a new detach adds nothing.
      this.savedGroupData = null;
      this.savedGroupNodes = null;
      stage = this;
      stage.savedGroupAux = null;
   }

   public boolean canLayout(LayoutGraph graph) {
      boolean canLayout = true;
      Layouter core = this.getCoreLayouter();
      if (!GroupingSupport.altMode) {
         if (core == null) {
            return canLayout;
         }

         // Same sequence as doLayout, except that only the core layouter's answer is returned; the
         // group layouter still runs inside releaseGraph.
         this.saveFixedGroups(graph);
         this.detachGroupData(graph);
         core = this.getCoreLayouter();
      }

      canLayout = core.canLayout(graph);
      this.restoreGroupData(graph);
      this.releaseGraph();
      return canLayout;
   }

   public void doLayout(LayoutGraph graph) {
      Layouter core = this.getCoreLayouter();
      if (!GroupingSupport.altMode) {
         if (core == null) {
            return;
         }

         this.saveFixedGroups(graph);
         this.detachGroupData(graph);
         core = this.getCoreLayouter();
      }

      core.doLayout(graph);
      this.restoreGroupData(graph);
      this.releaseGraph();
   }
}
