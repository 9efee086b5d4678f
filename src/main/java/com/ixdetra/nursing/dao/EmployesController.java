/*
 * Looks up employees, groups and group members in the local database, returning null when a query
 * fails. Most employee lookups add status > 0, so employees with status 0 or below are treated as
 * absent. getEmployesBeanListByGroupId joins the two tables in code: it reads member rows, then
 * resolves each one through getEmployesBeanById. isExistTelephone normalizes a phone string before
 * matching it against active employees.
 */
package com.ixdetra.nursing.dao;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixdetra.nursing.bean.EmployesBean;
import com.ixdetra.nursing.bean.GroupBean;
import com.ixdetra.nursing.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

public class EmployesController extends BaseController {
    public EmployesController(Context context) {
        super(context);
    }

    /**
     * Active employees only (status > 0), ordered by orderId.
     */
    public List<EmployesBean> getEmployesList() {
        List<EmployesBean> entity = null;
        try {
            Selector selector = Selector.from(EmployesBean.class).where("status", ">", 0).orderBy("orderId");
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }
    
     /**
      * Same ordering as getEmployesList, but with no status filter, so inactive employees are
      * included.
      */
     public List<EmployesBean> getEmployesAllList() {
        List<EmployesBean> entity = null;
        try {
            Selector selector = Selector.from(EmployesBean.class).orderBy("orderId");
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }
     
    /**
     * Catches any Exception, so a failure inside appContext.getUserBean() also ends in null.
     */
    public EmployesBean getMySelfEmployeInfo(){
        EmployesBean entity = null;
        try{
            Selector selector = Selector.from(EmployesBean.class).where("userId", "=", appContext.getUserBean().getId());
            entity = db.findFirst(selector);
        }catch (Exception e){
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * No status filter here, so an inactive employee is still found by user id.
     */
    public EmployesBean getEmployeByUserId(int userid) {
        EmployesBean entity = null;
        try {
            Selector selector = Selector.from(EmployesBean.class).where("userId", "=", userid);
            entity = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public boolean isExistTelephone(String mobile) {
        boolean flag = false;
        String phone = mobile;
       
        // Strips a leading "+86", then every space and dash. For example, "+86 12-34" becomes
        // "1234".
        if (phone.startsWith("+86"))
            phone = phone.substring(3, phone.length());
        phone = phone.replace(" ", "");
        phone = phone.replace("-", "");

        Long num = (long) 0;
        try {
            // Parsing to long and back drops leading zeros, so both forms are looked up and "0123"
            // matches a stored "123" or a stored "0123".
            num = Long.parseLong(phone);
        } catch (Exception ex) {
            // Any text that is not numeric, or is too large for a long, ends here as false.
            return flag;
        }

        try {
            // Matching also requires status > 0, so a number held only by an inactive employee
            // reports false.
            Selector selector = Selector.from(EmployesBean.class).where("telephone", "in", new String[]{phone, String.valueOf(num)}).and("status", ">", 0);
            EmployesBean entity = db.findFirst(selector);
            if (entity != null) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public GroupBean getGroupNameById(int id) {
        GroupBean entity = null;
        try {
            Selector selector = Selector.from(GroupBean.class).where("id", "=", id);
            entity = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns null for an inactive employee as well as a missing one. getCountByClassId and
     * getEmployesBeanListByGroupId rely on this to skip inactive staff.
     */
    public EmployesBean getEmployesBeanById(int id) {
        EmployesBean entity = null;
        try {
            Selector selector = Selector.from(EmployesBean.class).where("id", "=", id).and("status", ">", 0);
            entity = db.findFirst(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public List<MemberBean> getMemberListByGroupId(Integer groupId, Integer departmentId) {
        List<MemberBean> entity = null;
        try {
            // Both the group and the department must match, so the same group id in another
            // department is not returned.
            Selector selector = Selector.from(MemberBean.class).where("groupId", "=", groupId).and("departmentId", "=", departmentId);
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Returns null when the group has no members or the query fails. It returns an empty list when
     * every member is inactive or missing from the employee table. Results follow the order of the
     * member rows.
     */
    public List<EmployesBean> getEmployesBeanListByGroupId(Integer groupId, Integer departmentId) {
        List<MemberBean> entity = null;
        List<EmployesBean> employesBeans = null;
        try {
            Selector selector = Selector.from(MemberBean.class).where("groupId", "=", groupId).and("departmentId", "=", departmentId);
            entity = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (entity != null && entity.size() > 0) {
            employesBeans = new ArrayList<>();
            for (MemberBean mb : entity) {
                EmployesBean employesBean = getEmployesBeanById(mb.getEmployeId());
                if (employesBean != null) {
                    employesBeans.add(employesBean);
                }
            }
        }
        return employesBeans;
    }

}
