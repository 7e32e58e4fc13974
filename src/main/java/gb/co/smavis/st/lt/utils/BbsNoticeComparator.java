/*
 * Sort order for ConfigFetchTask's popup notices. Comparing the second notice's category to the
 * first puts higher category strings first, e.g. "03" before "01".
 */
package gb.co.smavis.st.lt.utils;

import java.util.Comparator;

// Orders notices by category, descending
class BbsNoticeComparator
  implements Comparator<NoticeData>
{
  final ConfigFetchTask configTask;

  BbsNoticeComparator(ConfigFetchTask configTask)
  {
    this.configTask = configTask;
  }

  @Override
  public int compare(NoticeData notice1, NoticeData notice2)
  {
    return notice2.getCategory().compareTo(notice1.getCategory());
  }
}
