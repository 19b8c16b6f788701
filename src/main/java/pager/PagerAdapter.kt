package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter

/**
 * desc   : ViewPager 的 Fragment 适配器: pages in the order they are added, each with its title
 */
class PagerAdapter<F : Fragment>(activity: FragmentActivity) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<F>()
    private val titles = ArrayList<CharSequence?>()

    fun addFragment(fragment: F, title: CharSequence? = null) {
        fragments.add(fragment)
        titles.add(title)
        notifyDataSetChanged()
    }

    /** Index of the first page of class [clazz], or -1. */
    fun getFragmentIndex(clazz: Class<*>?): Int = fragments.indexOfFirst { it.javaClass == clazz }

    override fun getItem(position: Int): F = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
