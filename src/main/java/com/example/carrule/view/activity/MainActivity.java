/*
 * Hosts the navigation drawer and a stack of content fragments, and relays every fragment callback
 * to a MainActivityListener, which is a new Controller created on each onStart. The Controller
 * answers through the public *Complete methods, which find their target fragments by tag and push
 * data into them. Any of those fragments may not exist yet. Screen changes go through
 * Fragment_Change. That method keeps the platform back stack and lastFragmentQueue in step, one
 * queue entry per back-stack entry, so that Fragment_Pop can restore currentFragment. The drawer
 * fragment comes from the support manager, while the content fragments use the platform
 * FragmentManager.
 */
package com.example.carrule.view.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.example.carrule.R;
import com.example.carrule.controller.Controller;
import com.example.carrule.moudle.CarInfoMoudle.CarInfoMoudle;
import com.example.carrule.view.fragments.AboutFragment;
import com.example.carrule.view.fragments.CarRuleBaseFragment;
import com.example.carrule.view.fragments.ChooseAccountMaterialFragement;
import com.example.carrule.view.fragments.ChooseCityFragment;
import com.example.carrule.view.fragments.ChoosePorvinceFragment;
import com.example.carrule.view.fragments.DetailFragment;
import com.example.carrule.view.fragments.EditCarInfoFragment;
import com.example.carrule.view.fragments.NavigationDrawerFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MainActivity extends ActionBarActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks, DetailFragment.DetailListener,
		ChooseAccountMaterialFragement.ChooseAccountListener,EditCarInfoFragment.EditListener,
		ChoosePorvinceFragment.ChoosePorvinceListener,ChooseCityFragment.ChooseCityListener{

	private NavigationDrawerFragment mNavigationDrawerFragment;//抽屉菜单
	private CharSequence mTitle;//抽屉菜单标题
	private Controller controller;//控制器对象
	private MainActivityListener listener;//MainActivit中使用的监听器
	/**
	 * Set only by Fragment_Change and Fragment_Pop. restoreActionBar and the hide/show path of
	 * Fragment_Change dereference it, so it must be non-null before they run.
	 */
	private Fragment currentFragment=null;//当前显示的fragment
	/**
	 * True after one back press with an empty back stack; the next such press exits. It is reset
	 * only when a back press pops a fragment.
	 */
	private boolean quit_click_count=false;//用于统计“返回”按键被按下的次数
	/**
	 * Created in onCreate by InitAdView() and handed to the account fragment from onGetAdView.
	 */
	private AdView adView;
	//DetailFragment标签
	private final String DETAIL_TAG="detail";
	//ChooseAccountMaterialFragement标签
	private final String ACCOUNT_TAG="account";
	//AboutFragment标签
	private final String ABOUT_TAG="about";
	//EditCarInfoFragment标签
	private final String EDIT_TAG="edit";
	//ChooseCityFragment标签
	private final String CITYCHOOSE_TAG="city_choose";
	//ChoosePorvinceFragment标签
	private final String PROVINCECHOOSE_TAG="province_choose";
	//地图界面标签
	private final String SHOWMAP_TAG="map";
	
	//Fragment的键栈
	private Vector<Fragment> lastFragmentQueue=new Vector<Fragment>();
	
	//设置监听器
	public void setOnListener(MainActivityListener listener){
		this.listener=listener;
	}
	//初始化并设置控制器对象
	private void initController(){
		controller=new Controller(this);
		// The Controller registers as the listener, so every relay method below reaches it; before
		// onStart the listener is null and the relays do nothing.
		setOnListener(controller);
	}
	//重写onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// SDKInitializer runs before setContentView, so the map SDK is initialized before the
		// layout is inflated.
		super.onCreate(savedInstanceState);
		//初始化百度地图
		SDKInitializer.initialize(getApplicationContext());
		//设置布局文件
		setContentView(R.layout.activity_main);
		//设置抽屉菜单
		mNavigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Starts as the activity title and is replaced by onSectionAttached for sections 1 to 3.
		mTitle = getTitle();
		//设置drawerLayout
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		//获取广告
		InitAdView();
	}
	//重写onStart
	@Override
	public void onStart(){
		super.onStart();
		// Runs on every onStart, so returning to the activity replaces the Controller with a fresh
		// one.
		initController();
	}
	//重写onResume
	@Override
	public void onResume(){
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported.
		MobclickAgent.onResume(this);
	}
	//重写onPause
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//抽屉菜单项被点击时的回调方法
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// Position 1 opens the account list, 2 the about page, and anything else the detail page;
		// for example, position 0 creates DetailFragment.newInstance(1). An existing fragment with
		// the tag is reused and only shown again. f_tag matters only for new fragments, where it
		// becomes the tag used by add.
		CarRuleBaseFragment toFragment;
		String f_tag="detail";
		boolean isNewFragment=false;
		switch (position) {
		case 1:
			toFragment=(CarRuleBaseFragment) getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
			if(toFragment==null){
				toFragment=ChooseAccountMaterialFragement.newInstance(position + 1);
				((ChooseAccountMaterialFragement) toFragment).addListener(this);
				f_tag=ACCOUNT_TAG;
				isNewFragment=true;
			}
			break;
		case 2:
			toFragment=(CarRuleBaseFragment) getFragmentManager().findFragmentByTag(ABOUT_TAG);
			if(toFragment==null){
				toFragment=AboutFragment.newInstance(position + 1);
				f_tag=ABOUT_TAG;
				isNewFragment=true;
			}
			break;
		default:
			toFragment=(CarRuleBaseFragment) getFragmentManager().findFragmentByTag(DETAIL_TAG);
			if(toFragment==null){
				toFragment=DetailFragment.newInstance(position + 1);
				((DetailFragment) toFragment).addListener(this);
				f_tag=DETAIL_TAG;
				isNewFragment=true;
			}
			break;
		}
		// A reused fragment is not attached again, so the section's title is set here too.
		onSectionAttached(position + 1);
		AnimSet animSet=new AnimSet(R.anim.stack_left_in, R.anim.stack_left_out, R.anim.stack_left_in, R.anim.stack_left_out);
		// isNeedAddBack is false, so a drawer choice clears the whole back stack first and becomes
		// a top-level screen.
		Fragment_Change(toFragment, animSet, f_tag, isNewFragment, false);
	}
	//设置当前fragment的标题
	public void onSectionAttached(int number) {
		// Numbers outside 1 to 3 leave mTitle unchanged.
		switch (number) {
		case 1:
			mTitle = getString(R.string.title_section1);
			break;
		case 2:
			mTitle = getString(R.string.title_section2);
			break;
		case 3:
			mTitle = getString(R.string.title_section3);
			break;
		}
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		//当前fragment为detailFragment时，设置titlebar为车牌号
		if(currentFragment.getTag().equals(DETAIL_TAG)){
			// The cast holds because DETAIL_TAG is only ever given to a DetailFragment, which
			// supplies the plate number as the title.
			String title_text=((DetailFragment) currentFragment).GetChepaiString();
			actionBar.setTitle(title_text);
		}else{
			actionBar.setTitle(mTitle);
		}
	}

	//创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open the menu is not inflated and the title is not restored.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	//菜单被选中
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	//点击“更新按钮”回调方法，把车辆信息交给监听器从网络获取数据
	@Override
	public void onUpdateClicked(Map<String,String> carInfoMap) {
		// With no listener yet (before onStart) the click is ignored.
		if(listener!=null){
			listener.GetRuleFromNet(carInfoMap);
		}
	}
	
	//点击“加载本地数据”回调方法，通知监听器加载本地数据
	@Override
	public void onLoadLocalRule() {
		if(listener!=null){
			listener.GetRuleFromLocal();
		}
	}
	
	//正常从网络加载数据后的回调方法，从controller获取账号信息对象、“新增项目列表”、“去除项目列表”以及是否加载成功
	public void GetRuleFromNetComplete(CarInfoMoudle.AccountInfo accountInfo,
			List<Map<String, Object>> mapList_add,
			List<Map<String, Object>> mapList_remove,
			boolean isOk,String toastStr) {
		// Either fragment is null if its screen was never opened, so each use below is guarded.
		DetailFragment detailFragment=(DetailFragment) getFragmentManager().findFragmentByTag(DETAIL_TAG);
		ChooseAccountMaterialFragement chooseAccountFragment
				=(ChooseAccountMaterialFragement) getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
		//加载成功时执行以下代码
		if(isOk){
			if(chooseAccountFragment!=null)
				chooseAccountFragment.addAccountList(accountInfo);
			//有增加或者删除的数据时
			if((mapList_add.size()>0||mapList_remove.size()>0)
					&&detailFragment!=null){
				//若AccountFragment为null 或者当前显示的车牌和获取的Account对象相同时，对detailFragment进行更新
				if(chooseAccountFragment==null
						||chooseAccountFragment.getCheckedAccountName().equals(accountInfo.getChepai())){
					// The detail totals and rows change only when something was added or removed,
					// and when the fetched account is the one checked in the account list or no
					// list exists. Removals are applied before additions.
					detailFragment.updateTotalData(
								accountInfo.getCount(getBaseContext()),
								accountInfo.getFine(getBaseContext()),
								accountInfo.getPoints(getBaseContext()));
					detailFragment.removeRuleData(mapList_remove);
					detailFragment.addRuleData(mapList_add);
				}
			}
		}
		//把内容交给DetailFragment来提示
		if(detailFragment!=null){
			//通知detailFragment显示提示信息
			detailFragment.notifyToast(toastStr);
			//结束刷新工作
			detailFragment.finishRefresh();
		}
		// On both success and failure the account list's progress is turned off and the same toast
		// text is shown.
		if(chooseAccountFragment!=null){
			chooseAccountFragment.setProgress(false);
			//通知chooseAccountFragment显示提示信息
			chooseAccountFragment.notifyToast(toastStr);
		}
	}
	
	//从本地加载数据后的回调方法，从controller获取账号的carInfoMap对象，违章记录列表和账号信息对象
	public void GetRuleFromLocalComplete(
			Map<String, String> carInfoMap,
			List<Map<String, Object>> weizhangDetailmapList,
			CarInfoMoudle.AccountInfo accountInfo) {
		// If the detail screen was never opened, the local data is discarded.
		DetailFragment detailFragment=(DetailFragment) getFragmentManager().findFragmentByTag(DETAIL_TAG);
		if(detailFragment!=null){
			//设置车辆信息
			detailFragment.setCarInfo(carInfoMap);
			//更新数据
			detailFragment.updateTotalData(
						accountInfo.getCount(getBaseContext()),
						accountInfo.getFine(getBaseContext()),
						accountInfo.getPoints(getBaseContext()));
			//显示扣分项目
			detailFragment.updateRuleData(weizhangDetailmapList);
		}
	}
	//添加新账号
	@Override
	public void onAddAccountClicked() {
		// The edit screen is pushed onto the back stack, so Back or a commit returns to the
		// account list beneath it.
		boolean isNewFragment=false;
		Fragment toFragment=getFragmentManager().findFragmentByTag(EDIT_TAG);
		if(toFragment==null){
			toFragment=EditCarInfoFragment.newInstance();
			((EditCarInfoFragment) toFragment).setOnCommitAccountListener(this);
			isNewFragment=true;
		}
		// The four ids follow setCustomAnimations order: enter, exit, popEnter, popExit.
		AnimSet animSet=new AnimSet(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		Fragment_Change(toFragment, animSet, EDIT_TAG, isNewFragment, true);
	}
	//选择账号时回调，向监听器传递当前选中项目，并且从本地加载数据
	@Override
	public void onChooseAccountClicked(String chepai) {
		if(listener!=null){
			// An empty plate skips selecting an account but still reloads local data for the
			// current selection.
			if(!chepai.equals("")){
				listener.ChooseAccount(chepai);
				listener.GetRuleFromLocal();
			}
			else listener.GetRuleFromLocal();
		}
	}
	//从controller中获取账号列表
	@Override
	public void onGetAccountList() {
		if(listener!=null){
			listener.LoadAccountList();
		}
	}
	//删除账号的回调方法
	@Override
	public void deleteAccount(String chepai) {
		if(listener!=null){
			listener.DeleteAccount(chepai);
		}
	}
	//账户详情界面获取广告
	@Override
	public void onGetAdView() {
		if(listener!=null){
			// The view passed is the one built synchronously in onCreate.
			ChooseAccountMaterialFragement toFragment=(ChooseAccountMaterialFragement) getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
			toFragment.initAdLayout(adView);
		}
	}
	//GetAdViewComplete回调函数，将广告View的操作句柄传入ChooseAccountMaterialFragement
	public void GetAdViewComplete(AdView adView){
		ChooseAccountMaterialFragement toFragment=(ChooseAccountMaterialFragement) getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
		toFragment.initAdLayout(adView);
	}
	//把获取的账号列表传入ChooseAccountMaterialFragement
	public void GetAccountInfoListFromLocalComplete(
			List<CarInfoMoudle.AccountInfo> accountInfoList, String checkedAccount) {
		ChooseAccountMaterialFragement toFragment=(ChooseAccountMaterialFragement) getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
		if(toFragment!=null){
			//更新数据
			toFragment.updateTotalAccountList(accountInfoList, checkedAccount);

		}
	}
	//修改账户详情后点击“确定”的回调，把修改内容传递给controller
	@Override
	public void onCommitClicked(Bundle bundle) {
		// The immediate pop removes the edit screen and restores the account list as
		// currentFragment before its progress bar starts. The bar is switched off again in
		// GetRuleFromNetComplete.
		Fragment_Pop(true);
		Fragment toFragment=getFragmentManager().findFragmentByTag(ACCOUNT_TAG);
		//将toFragment保存
		currentFragment=toFragment;
		//开始进度条
		((ChooseAccountMaterialFragement) toFragment).setProgress(true);
		if(listener!=null){
			listener.AddNewAccount(bundle);
		}
	}
	//转到城市选择界面
	@Override
	public void onChooseCityClicked() {
		boolean isNewFragment=false;
		Fragment toFragment=getFragmentManager().findFragmentByTag(PROVINCECHOOSE_TAG);
		if(toFragment==null){
			toFragment=ChoosePorvinceFragment.newInstance();
			((ChoosePorvinceFragment) toFragment).setOnChooseProvinceListener(this);
			isNewFragment=true;
		}
		AnimSet animSet=new AnimSet(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		Fragment_Change(toFragment, animSet, PROVINCECHOOSE_TAG, isNewFragment, true);
	}
	//请求城市列表
	@Override
	public void onGetProvinceList() {
		if(listener!=null){
			listener.GetCitysList();
		}
	}
	//点击省份时传递cityList和cityIDList给ChooseCityFragment
	@Override
	public void onProvinceClick(List<String> cityList,List<Integer> cityIDList) {
		boolean isNewFragment=false;
		Fragment toFragment=getFragmentManager().findFragmentByTag(CITYCHOOSE_TAG);
		if(toFragment==null){
			toFragment=ChooseCityFragment.newInstance(cityList,cityIDList);
			((ChooseCityFragment) toFragment).setOnChooseCityListener(this);
			isNewFragment=true;
		}
		AnimSet animSet=new AnimSet(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		Fragment_Change(toFragment, animSet, CITYCHOOSE_TAG, isNewFragment, true);
	}
	//获取城市对应的输入信息完成时回调方法，通知EditCarInfoFragment进行信息显示
	public void getCarInfoInputComplete(int cityID, String cityHead,
			int engineno, int classno, int registno) {
		//返回上一次界面
		Fragment_Pop(true);
		// Two pops remove the city and province choosers. For example, a stack of account, edit,
		// province and city returns to edit.
		Fragment_Pop(true);
		EditCarInfoFragment toFragment=(EditCarInfoFragment) getFragmentManager().findFragmentByTag(EDIT_TAG);
		//初始化输入框状态
		toFragment.setEditStatus(engineno, classno, registno);
		//设置城市按钮显示文字
		toFragment.setChooseCityButtonText(cityHead, cityID);
		currentFragment=toFragment;
	}
	//获取所有城市时回调方法，把城市名和城市ID传递给ChoosePorvinceFragement显示
	public void getCitysComplete(List<String> provincesList,
			List<List<String>> citysList_total,
			List<List<Integer>> cityIDList_total) {
		// Assumes the province chooser has already been added under PROVINCECHOOSE_TAG.
		ChoosePorvinceFragment toFragment=(ChoosePorvinceFragment) getFragmentManager().findFragmentByTag(PROVINCECHOOSE_TAG);
		toFragment.updateProvinceList(provincesList, citysList_total, cityIDList_total);
	}
	//ChooseCityFragment城市被选中回调，获取cityName和cityID，再调用MainActivity的监听进行获取cityInfo完成的回调
	@Override
	public void onCityClick(String cityName, int cityID) {
		// The city button is updated at once, before the listener is asked for that city's input
		// details.
		EditCarInfoFragment toFragment=(EditCarInfoFragment) getFragmentManager().findFragmentByTag(EDIT_TAG);
		toFragment.setChooseCityButtonText(cityName, cityID);
		if(listener!=null){
			listener.GetInputInfo(cityID);
		}
	}
	
	//Fragment的出栈
	private void Fragment_Pop(boolean isImmediate){
		// An immediate pop runs synchronously; otherwise it is only scheduled.
		if(isImmediate)
			getFragmentManager().popBackStackImmediate();
		else
			getFragmentManager().popBackStack();
		// Precondition: lastFragmentQueue is not empty, because lastElement throws on an empty
		// Vector. This holds while each back-stack entry has its matching queue entry from
		// Fragment_Change.
		currentFragment=lastFragmentQueue.lastElement();
		// Vector.remove(Object) removes the first equal element, not necessarily the last one.
		lastFragmentQueue.remove(currentFragment);
	}
	
	//Fragment切换工作
	private void Fragment_Change(Fragment toFragment,
			AnimSet animSet,String f_tag,boolean isNewFragment,boolean isNeedAddBack){
		FragmentTransaction transaction=getFragmentManager().beginTransaction();
		//当切换Fragment时把键栈清空
		if(!isNeedAddBack){
			// Pops one entry per back-stack entry, and each pop consumes one queue entry. These
			// pops happen before the transaction begun above is committed.
			int length=getFragmentManager().getBackStackEntryCount();
			if(length>0){
				while(length-- >0)
					Fragment_Pop(true);
			}
		}
		// Must be set before add/hide/show so the animations apply to those operations.
		transaction.setCustomAnimations(animSet.enter, animSet.exit, animSet.popEnter, animSet.popExit);
		if(isNewFragment){
			// New fragments are added under their tag so later findFragmentByTag calls find them.
			// Existing ones are hidden and shown rather than replaced, which keeps their state.
			transaction.add(R.id.container, toFragment, f_tag);
			// On the very first switch there is no current fragment to hide.
			if(currentFragment!=null)transaction.hide(currentFragment);
		}else transaction.hide(currentFragment).show(toFragment);
		if(isNeedAddBack){
			transaction.addToBackStack(null);
			// The fragment being hidden is recorded so that Fragment_Pop can make it current
			// again.
			lastFragmentQueue.add(currentFragment);
		}
		currentFragment=toFragment;
		transaction.commit();
	}
	
	@Override
	//重写返回按键点击事件，当返回按键被点击两次时结束应用程序
	public void onBackPressed() {
		// Example: at the root, the first press shows the quit toast and sets the flag, and a
		// second press exits. Any press that pops a fragment clears the flag instead.
		if(getFragmentManager().getBackStackEntryCount()>0){
			Fragment_Pop(false);
			//退栈时将“统计器”关闭
			quit_click_count=false;
		}
		else if(!quit_click_count){
			Toast.makeText(getApplicationContext(), getString(R.string.quit), Toast.LENGTH_SHORT).show();
			quit_click_count=true;
		}else 
			super.onBackPressed();
	}
	
	
	//定义MainActivity的监听器接口
	public interface MainActivityListener{
		/*从网络获取数据，传递保存用户车辆信息的Map<String,String>对象*/
		public void GetRuleFromNet(Map<String, String> carInfoMap);
		/*从本地获取数据，不需要传参*/
		public void GetRuleFromLocal();
		/*被用户选择后，把车牌名称传递*/
		public void ChooseAccount(String accountName);
		/*获取用户车辆信息，比如账号*/
		public void LoadAccountList();
		/*删除账号*/
		public void DeleteAccount(String chepai);
		/*增加新账号时把bundle传递*/
		public void AddNewAccount(Bundle bundle);
		/*获取城市列表*/
		public void GetCitysList();
		/*获取城市对应的输入信息*/
		public void GetInputInfo(int cityID);
	}
	
	/**
	 * Holds the four animation resource ids passed to setCustomAnimations, in its argument order.
	 */
	private class AnimSet{
		public int enter;
		public int exit;
		public int popEnter;
		public int popExit;
		public AnimSet(int enter,int exit,int popEnter,int popExit){
			this.enter=enter;
			this.exit=exit;
			this.popEnter=popEnter;
			this.popExit=popExit;
		}
	}
	
	/**
	 * Builds the AdView synchronously on the calling thread, with the same keywords and place id
	 * as the InitAdView class.
	 */
	private void InitAdView(){
		AdSettings.setKey(new String[]{"baidu", "中国"});//设置广告关键词
		String adPlaceID = "YOUR_AD_PLACE_ID";
		adView = new AdView(this, adPlaceID);
	}
	
}
