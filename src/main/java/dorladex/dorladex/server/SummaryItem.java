package dorladex.dorladex.server;

import java.io.PrintStream;

import mlsoft.mct.MlGrid;

/**
 * A row of the configuration summary: a heading (value null) or a named value, indented by its
 * level. page is the class of the page that made it.
 */
public
class SummaryItem {
  int level;
  String name;
  String value;
  String page;

  public SummaryItem(int level,String name,String value,String page) {
    this.level=level;
    this.name=name;
    this.value=value;
    this.page=page;
  }
  /**
   * Adds this item's row at row and returns the row of the next item.
   */
  public int addToSummaryTable(MlGrid table,int row) {
    StringBuffer indent=new StringBuffer();
    for (int i=0;i<level;i++)
      indent.append("    ");
    table.addRows(1);
    table.setString(row,0,indent+name);
    table.setString(row,1,(value==null)?"":value);
    return(row+1);
  }
  public void save(PrintStream ps) {
    ps.println("summary|"+level+"|"+name+"|"+value+"|"+page);
  }
}
