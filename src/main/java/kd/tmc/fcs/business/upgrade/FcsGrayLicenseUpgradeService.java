/*
 * Upgrade hook that, after the upgrade SQL runs, asks the basedata service ILicenseGrayService to
 * parse a fixed gray license control config file and reports the outcome through an UpgradeResult.
 */
package kd.tmc.fcs.business.upgrade;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * @Desc 资金公共服务新增授权校验灰度方案
 */
public class FcsGrayLicenseUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(FcsGrayLicenseUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            logger.info("资金公共服务灰度许可升级");
            // Called remotely with the config path as its only argument; any exception it throws
            // lands in the catch and marks the result failed.
            DispatchServiceHelper.invokeBOSService("basedata", "ILicenseGrayService", "parseLicenseGrayControlFile",
                    new Object[]{"/grayConfig/licenseGrayControl_constellation_yqtas.config"});
            result.setSuccess(true);
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error("资金公共服务灰度许可升级异常：" + ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return result;
    }

}
