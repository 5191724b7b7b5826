package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * The page view of the reading screen, shown over Activity_BookBrowser_TXT.
 */
public class BookBrowserFragment extends BaseFragment<FragmentPresenter>
{
}
